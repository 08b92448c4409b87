package com.norlara.yiqikan.ui.fragment;

import static org.junit.Assert.assertTrue;

import com.norlara.yiqikan.harness.WebUser;

import org.junit.Test;

/** The friends tab's hot feed. */
public class HotFragmentTest extends FeedCase {

    @Test
    public void pullingUpLoadsTheNextPage() {
        WebUser poster = otherUser("2");
        for (int i = 0; i < 16; i++) poster.post("风景" + i, "31", "风景", 1);
        startLoggedIn();
        phone.item("pager", 1);
        assertTrue(phone.until(() -> posts() == 15, 3000));
        phone.pull("pull_refresh_view", false);
        assertTrue(phone.until(() -> posts() > 15, 3000));
    }
}
