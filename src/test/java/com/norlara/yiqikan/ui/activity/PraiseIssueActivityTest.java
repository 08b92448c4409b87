package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlara.yiqikan.harness.WebUser;
import com.norlara.yiqikan.ui.fragment.FeedCase;

import org.junit.Test;

/** The posts I liked (PraiseIssueActivity with its PraiseIssueFragment). */
public class PraiseIssueActivityTest extends FeedCase {

    @Test
    public void listsThePostsILikedAndOpensOne() {
        WebUser poster = new WebUser(uniquePhone(), "小红");
        WebUser me = new WebUser(uniquePhone(), "小明");
        me.call("1102017", "file_id", poster.post("我赞过的"));
        poster.post("没赞过的");
        logIn(me);
        phone.click("我的").click("my_like");
        assertTrue(phone.waitFor("PraiseIssueActivity", 3000));
        assertTrue(phone.until(() -> phone.shown("pull_refresh_view"), 3000));
        assertEquals(1, posts());
        assertEquals("我赞过的", phone.text("intro"));
        phone.click("issue_time");
        assertTrue(phone.waitFor("IssueDetailsActivity", 3000));
    }
}
