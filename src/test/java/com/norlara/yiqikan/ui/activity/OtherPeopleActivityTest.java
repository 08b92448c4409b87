package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.easemob.chat.EMChatManager;
import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.harness.WebUser;

import org.junit.Test;

/** Another user's page, opened from my lists. */
public class OtherPeopleActivityTest extends PhoneCase {

    @Test
    public void fromMyFollowingItPagesPostsUnfollowsAndChats() {
        WebUser me = new WebUser(uniquePhone(), "小明"), friend = new WebUser(uniquePhone(), "朋友");
        for (int i = 0; i < 17; i++) friend.post("第" + i + "条");
        me.call("1102030", "focus_client_nos", friend.clientNo);
        logIn(me);
        phone.click("我的").click("my_follow").click("attentionlist_item_img");
        assertEquals("朋友", phone.text("personinfohead1_name"));
        assertEquals(friend.clientNo, phone.text("personinfohead1_id"));
        assertEquals(15, UserHomeActivityTest.posts(phone, 15));
        assertEquals("1", phone.text("my_otherview_attention_me"));
        phone.pull("my_otherview_listview", false);
        assertEquals(17, UserHomeActivityTest.posts(phone, 17));

        assertEquals("已关注", phone.text("follow_tv"));
        phone.click("follow_rl");
        assertTrue(phone.until(() -> phone.text("follow_tv").equals("关注"), 2000));
        phone.click("to_chat_rl");
        assertEquals(friend.clientNo, phone.activity().getIntent().getStringExtra("userId"));
    }

    @Test
    public void aBlockTheChatRefusesIsTakenBackOnTheServer() {
        WebUser me = new WebUser(uniquePhone(), "小明"), friend = new WebUser(uniquePhone(), "朋友");
        me.call("1102030", "focus_client_nos", friend.clientNo);
        logIn(me);
        EMChatManager.getInstance().logout(null);
        phone.settle(300);
        phone.click("我的").click("my_follow").click("attentionlist_item_img");
        phone.click("my_otheraction_personsetting").click("dialog_mask_chose");
        assertTrue(phone.until(() -> "移入黑名单失败".equals(phone.toast()), 3000));
        assertTrue(phone.until(() -> me.call("1102037").length() == 0, 2000));
    }
}
