package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertTrue;

import com.norlara.yiqikan.harness.PhoneCase;

import org.junit.Test;

/** The main screen's bottom navigation. */
public class MainActivityTest extends PhoneCase {

    @Test
    public void withoutALoginMessagesMyAndPublishOpenThePhoneLogin() {
        LoginActivityTest.openLogin(phone);
        phone.click("login_justlook");
        assertTrue(phone.waitFor("MainActivity", 5000));
        for (String button : new String[] {"消息", "我的", "发布"}) {
            phone.click(button);
            assertTrue(button, phone.waitFor("PhoneLoginActivity", 3000));
            phone.back();
            assertTrue(phone.waitFor("MainActivity", 3000));
        }
    }
}
