package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.harness.WebUser;

import org.junit.Test;

/** Chatting with another user, from that user's page to the message tab's conversations. */
public class ChatActivityTest extends PhoneCase {

    @Test
    public void aSentMessageListsItsConversationWithTheLastMessage() {
        WebUser me = new WebUser(uniquePhone(), "我");
        WebUser other = new WebUser(uniquePhone(), "小红");
        other.call("1102030", "focus_client_nos", me.clientNo);
        logIn(me);
        phone.item("main_viewpager", 2).click("notification_follow");
        assertTrue(phone.until(() -> phone.screen().contains("\"小红\""), 3000));
        phone.click("avatar");
        assertTrue(phone.waitFor("OtherPeopleActivity", 3000));
        phone.click("to_chat_rl");
        assertTrue(phone.waitFor("ChatActivity", 3000));

        phone.type("et_sendmessage", "你好").click("btn_send").type("et_sendmessage", "明天见").click("btn_send");
        assertTrue(phone.screen().contains("\"明天见\""));
        phone.back().back().back();
        assertTrue(phone.waitFor("MainActivity", 3000));
        assertTrue(phone.until(() -> phone.screen().contains("\"明天见\"") && phone.screen().contains("\"小红\""), 3000));
        assertFalse(phone.screen().contains("\"你好\""));   // only the last message

        phone.item("list", 1);   // the row opens the conversation
        assertTrue(phone.waitFor("ChatActivity", 3000));
        assertTrue(phone.screen().contains("\"你好\"") && phone.screen().contains("\"明天见\""));
    }

    @Test
    public void aSentMessageReachesTheReceiverUnreadUntilOpened() {
        WebUser bob = new WebUser(uniquePhone(), "Bob"), alice = new WebUser(uniquePhone(), "Alice");
        alice.call("1102030", "focus_client_nos", bob.clientNo);
        logIn(bob);
        phone.item("main_viewpager", 2).click("notification_follow");
        assertTrue(phone.until(() -> phone.screen().contains("\"Alice\""), 3000));
        phone.click("avatar").click("to_chat_rl");
        assertTrue(phone.waitFor("ChatActivity", 3000));
        phone.type("et_sendmessage", "你好").click("btn_send").type("et_sendmessage", "在吗").click("btn_send");
        phone.back().back().back().click("我的").click("my_setting").click("setting_exit").click("setting_exit_chose_exit");
        assertTrue(phone.waitFor("Login2Activity", 3000));
        phone.type("login_phone_edit", alice.phone).type("login_password_edit", alice.password).click("login_btn");
        assertTrue(phone.waitFor("MainActivity", 5000));

        phone.item("main_viewpager", 2);
        assertTrue(phone.until(() -> phone.screen().contains("unread_msg_number TextView \"2\"") && phone.screen().contains("\"在吗\""), 3000));
        phone.item("list", 1);
        assertTrue(phone.waitFor("ChatActivity", 3000));
        assertTrue(phone.screen().contains("\"你好\""));
        phone.back();
        assertTrue(phone.until(() -> phone.screen().contains("\"在吗\"") && !phone.screen().contains("unread_msg_number"), 3000));
    }
}
