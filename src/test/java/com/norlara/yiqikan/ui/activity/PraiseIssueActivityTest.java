package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.harness.ServerUser;
import com.norlara.yiqikan.ui.view.pullrefresh.PullToRefreshListView;

import org.junit.Test;

/** The posts I liked (PraiseIssueActivity with its PraiseIssueFragment). */
public class PraiseIssueActivityTest extends PhoneCase {

    @Test
    public void listsThePostsILikedAndOpensOne() throws Exception {
        ServerUser poster = ServerUser.register(uniquePhone(), "小红");
        ServerUser me = ServerUser.register(uniquePhone(), "小明");
        me.call("funcNo", "1102017", "file_id", poster.post("我赞过的", "1", "风景", 1));
        poster.post("没赞过的", "1", "风景", 1);
        me.logIn(phone);
        // its opener, the my tab (MyFragment), is not in the build yet: started as the tab would
        phone.activity().startActivity(new Intent(phone.activity(), PraiseIssueActivity.class));
        assertTrue(phone.waitFor("PraiseIssueActivity", 3000));
        assertTrue(phone.until(() -> phone.screen().contains("pull_refresh_view"), 3000));
        assertEquals(1, ((PullToRefreshListView) phone.view("pull_refresh_view")).getRefreshableView().getCount());
        assertEquals("我赞过的", ((TextView) phone.view("intro")).getText().toString());
        phone.click("issue_time");
        assertTrue(phone.waitFor("IssueDetailsActivity", 3000));
    }
}
