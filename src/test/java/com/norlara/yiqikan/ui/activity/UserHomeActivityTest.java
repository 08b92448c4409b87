package com.norlara.yiqikan.ui.activity;

import static com.norlara.yiqikan.ui.activity.OtherUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.easemob.chat.EMContactManager;
import com.norlara.yiqikan.harness.Phone;
import com.norlara.yiqikan.harness.PhoneCase;

import org.junit.Test;

/** My home, and another user's home opened from a post's avatar. */
public class UserHomeActivityTest extends PhoneCase {

    /** Posts in the list (its header row left out), once there are that many or after 3 s. */
    static int posts(Phone phone, int expected) {
        ListView list = (ListView) phone.view("my_otherview_listview");
        phone.until(() -> list.getAdapter().getCount() - 1 == expected, 3000);
        return list.getAdapter().getCount() - 1;
    }

    /** Goes to the last row and drags on; the list asks for the next page when it comes to rest there. */
    static void scrollToEnd(Phone phone) {
        ListView list = (ListView) phone.view("my_otherview_listview");
        list.setSelection(list.getCount() - 1);
        phone.settle(100);
        OtherUser.drag(phone, list, -200);
    }

    @Test
    public void myHomeListsMyPostsAndDeletesOne() {
        OtherUser me = OtherUser.register(uniquePhone(), "小明");
        me.publish("第一条");
        me.publish("第二条");
        me.logIn(phone);
        phone.click("我的").click("my_home");
        assertEquals(2, posts(phone, 2));
        assertEquals("第二条", text(phone, "intro"));
        phone.click("issue_delete").click("dialog_unfollow_chose_sure");
        assertEquals(1, posts(phone, 1));
        assertEquals("第一条", text(phone, "intro"));
        assertEquals(1, OtherUser.call("funcNo", "1102015", "client_no", me.clientNo).size());
    }

    @Test
    public void anotherUsersHomePagesFollowsChatsReportsAndBlocks() {
        OtherUser me = OtherUser.register(uniquePhone(), "小明"), author = OtherUser.register(uniquePhone(), "作者");
        for (int i = 0; i < 16; i++) author.publish("第" + i + "条");
        me.like(author.publish("最新"));
        me.logIn(phone);
        phone.click("我的").click("my_like").click("avatar");
        assertTrue(phone.waitFor("UserHomeActivity", 2000));
        assertEquals(15, posts(phone, 15));
        scrollToEnd(phone);
        assertEquals(17, posts(phone, 17));

        phone.click("follow_rl");
        assertEquals("已关注", text(phone, "follow_tv"));
        assertTrue(String.valueOf(OtherUser.call("funcNo", "1102032", "client_no", me.clientNo)).contains("作者"));
        phone.click("follow_rl");
        assertEquals("关注", text(phone, "follow_tv"));

        phone.click("to_chat_rl");
        assertEquals(author.clientNo, phone.activity().getIntent().getStringExtra("userId"));
        phone.back();
        phone.click("my_otheraction_personsetting").click("dialog_report_chose");
        assertEquals("举报成功", phone.toast());
        phone.click("my_otheraction_personsetting").click("dialog_mask_chose");
        assertTrue(phone.until(() -> "移入黑名单成功".equals(phone.toast()), 3000));
        assertTrue(String.valueOf(OtherUser.call("funcNo", "1102037", "client_no", me.clientNo)).contains("作者"));
        assertTrue(EMContactManager.getInstance().getBlackListUsernames().contains(author.clientNo));
    }
}
