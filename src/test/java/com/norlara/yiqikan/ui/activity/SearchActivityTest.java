package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertTrue;

import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.harness.WebUser;
import com.norlara.yiqikan.ui.fragment.FeedCase;

import org.junit.Test;

/** The search behind the discover tab's search bar: tags (content) and users. */
public class SearchActivityTest extends FeedCase {

    private void openSearch() {
        startLoggedIn();
        phone.item("main_viewpager", 1);
        phone.click("discover_fragment_searhbar");
        assertTrue(phone.waitFor("SearchActivity", 3000));
    }

    private boolean shows(String id, String text) {
        return phone.shown(id) && phone.text(id).equals(text);
    }

    @Test
    public void findsATagAndAUserToFollow() {
        WebUser someone = otherUser("2");
        openSearch();
        phone.type("search_edit", "眼镜");
        assertTrue(phone.until(() -> shows("text1", "#眼镜"), 3000));
        phone.item("search_content_listview", 0);
        assertTrue(phone.waitFor("TagActivity", 3000));
        assertTrue(shows("name", "#眼镜"));

        phone.back();
        phone.item("discover_activity_pager", 1);
        phone.type("search_edit", someone.nick);
        assertTrue(phone.until(() -> shows("mood_nickname", someone.nick), 3000));
        phone.click("attention_btn");
        assertTrue(phone.until(() -> ServerDataManager.getInstance(phone.activity()).findIsYetAttention(someone.clientNo), 3000));
    }

    @Test
    public void saysSoWhenNothingMatches() {
        openSearch();
        phone.type("search_edit", "无此标签");
        assertTrue(phone.until(() -> "没有相关标签".equals(phone.toast()), 3000));
        phone.item("discover_activity_pager", 1);
        phone.type("search_edit", "无此用户" + uniquePhone());
        assertTrue(phone.until(() -> "没有相关用户".equals(phone.toast()), 3000));
    }
}
