package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.harness.WebUser;

import org.junit.Test;

/** The notifications of one type, opened from the message tab. */
public class MsgNotificationActivityTest extends PhoneCase {

    private WebUser me, other;

    /** Logs me in after other acted, and opens the notifications of the message tab's row. */
    private void open(String row) {
        logIn(me);
        phone.item("main_viewpager", 2).click(row);
        assertTrue(phone.waitFor("MsgNotificationActivity", 3000));
        assertTrue(phone.screen(), phone.until(() -> phone.screen().contains("\"小红\""), 3000));
    }

    @Test
    public void aSwipeDeletesTheNotificationOnTheServer() {
        me = new WebUser(uniquePhone(), "我");
        other = new WebUser(uniquePhone(), "小红");
        other.call("1102017", "file_id", me.post("海边"));
        open("notification_praise");

        phone.swipe("swipe_menu_listview", 0);
        assertTrue(phone.screen().contains("swipe_menu_listview SwipeMenuListView rows=0"));
        assertTrue(phone.until(() -> me.call("1102029", "note_types", "3").length() == 0, 3000));
    }

    @Test
    public void aLikeOpensThePost() {
        me = new WebUser(uniquePhone(), "我");
        other = new WebUser(uniquePhone(), "小红");
        String post = me.post("海边");
        other.call("1102017", "file_id", post);
        open("notification_praise");

        phone.click("file_content");
        assertTrue(phone.waitFor("IssueDetailsActivity", 3000));
        assertEquals(post, phone.activity().getIntent().getStringExtra("issueFileIDKey"));
    }

    @Test
    public void aFollowIsFollowedBackAndItsAvatarOpensTheFollower() {
        me = new WebUser(uniquePhone(), "我");
        other = new WebUser(uniquePhone(), "小红");
        other.call("1102030", "focus_client_nos", me.clientNo);
        open("notification_follow");

        phone.click("add_friends");
        assertTrue(phone.until(() -> me.call("1102032").toString().contains(other.clientNo), 3000));
        phone.click("avatar");
        assertTrue(phone.waitFor("OtherPeopleActivity", 3000));
        assertEquals(other.clientNo, phone.activity().getIntent().getStringExtra("clientNo"));
    }
}
