package com.norlara.yiqikan.ui.activity;

import static com.norlara.yiqikan.ui.activity.OtherUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.easemob.chat.EMChatManager;
import com.norlara.yiqikan.harness.PhoneCase;

import org.junit.Test;

/** Another user's page, opened from my lists. */
public class OtherPeopleActivityTest extends PhoneCase {

    @Test
    public void fromMyFollowingItPagesPostsUnfollowsAndChats() {
        OtherUser me = OtherUser.register(uniquePhone(), "小明"), friend = OtherUser.register(uniquePhone(), "朋友");
        for (int i = 0; i < 17; i++) friend.publish("第" + i + "条");
        me.follow(friend);
        me.logIn(phone);
        phone.click("我的").click("my_follow").click("attentionlist_item_img");
        assertEquals("朋友", text(phone, "personinfohead1_name"));
        assertEquals(friend.clientNo, text(phone, "personinfohead1_id"));
        assertEquals(15, UserHomeActivityTest.posts(phone, 15));
        assertEquals("1", text(phone, "my_otherview_attention_me"));
        UserHomeActivityTest.scrollToEnd(phone);
        assertEquals(17, UserHomeActivityTest.posts(phone, 17));

        assertEquals("已关注", text(phone, "follow_tv"));
        phone.click("follow_rl");
        assertTrue(phone.until(() -> text(phone, "follow_tv").equals("关注"), 2000));
        phone.click("to_chat_rl");
        assertEquals(friend.clientNo, phone.activity().getIntent().getStringExtra("userId"));
    }

    @Test
    public void fromALikersAvatarOrTheLikersListItShowsThatUser() {
        OtherUser me = OtherUser.register(uniquePhone(), "小明"), author = OtherUser.register(uniquePhone(), "作者");
        String post = author.publish("好看");
        for (int i = 0; i < 4; i++) OtherUser.register(uniquePhone(), "路人" + i).like(post);
        OtherUser fan = OtherUser.register(uniquePhone(), "粉丝");
        fan.like(post);
        me.like(post);
        me.logIn(phone);
        phone.click("我的").click("my_like");
        assertTrue(phone.until(() -> phone.view("moods_more_rl").isShown(), 3000));
        phone.item("ll_parise_container", 1);
        assertTrue(phone.waitFor("OtherPeopleActivity", 2000));
        assertEquals("粉丝", text(phone, "personinfohead1_name"));
        assertEquals(fan.clientNo, text(phone, "personinfohead1_id"));

        phone.back().click("moods_more_rl").click("attentionlist_item_img", 1);
        assertTrue(phone.waitFor("OtherPeopleActivity", 2000));
        assertEquals(fan.clientNo, text(phone, "personinfohead1_id"));
    }

    @Test
    public void aBlockTheChatRefusesIsTakenBackOnTheServer() {
        OtherUser me = OtherUser.register(uniquePhone(), "小明"), friend = OtherUser.register(uniquePhone(), "朋友");
        me.follow(friend);
        me.logIn(phone);
        EMChatManager.getInstance().logout(null);
        phone.settle(300);
        phone.click("我的").click("my_follow").click("attentionlist_item_img");
        phone.click("my_otheraction_personsetting").click("dialog_mask_chose");
        assertTrue(phone.until(() -> "移入黑名单失败".equals(phone.toast()), 3000));
        assertTrue(phone.until(() -> OtherUser.call("funcNo", "1102037", "client_no", me.clientNo).isEmpty(), 2000));
    }
}
