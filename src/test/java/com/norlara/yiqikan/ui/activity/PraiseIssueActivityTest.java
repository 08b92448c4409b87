package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.harness.WebUser;
import com.norlara.yiqikan.ui.view.pullrefresh.PullToRefreshListView;

import org.junit.Test;

/** The posts I liked (PraiseIssueActivity with its PraiseIssueFragment). */
public class PraiseIssueActivityTest extends PhoneCase {

    @Test
    public void listsThePostsILikedAndOpensOne() {
        WebUser poster = new WebUser(uniquePhone(), "小红");
        WebUser me = new WebUser(uniquePhone(), "小明");
        me.call("1102017", "file_id", poster.post("我赞过的"));
        poster.post("没赞过的");
        logIn(me);
        // its opener, the my tab (MyFragment), is not in the build yet: started as the tab would
        phone.activity().startActivity(new Intent(phone.activity(), PraiseIssueActivity.class));
        assertTrue(phone.waitFor("PraiseIssueActivity", 3000));
        assertTrue(phone.until(() -> phone.screen().contains("pull_refresh_view"), 3000));
        assertEquals(1, ((PullToRefreshListView) phone.view("pull_refresh_view")).getRefreshableView().getCount());
        assertEquals("我赞过的", phone.text("intro"));
        phone.click("issue_time");
        assertTrue(phone.waitFor("IssueDetailsActivity", 3000));
    }
}
