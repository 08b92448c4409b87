package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlara.yiqikan.harness.WebUser;
import com.norlara.yiqikan.harness.PhoneCase;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Logging in with phone and SMS code from the login screen. */
public class PhoneLoginActivityTest extends PhoneCase {

    @Test
    public void aUserWithAnAvatarLogsInWithACodeToTheMainScreen() {
        String number = uniquePhone();
        new WebUser(number, "有头像").call("1102006", "photo", "/files/face.png");

        LoginActivityTest.openLogin(phone);
        phone.click("login_phone");
        assertTrue(phone.waitFor("PhoneLoginActivity", 5000));
        phone.type("phone_edit", number).click("ticket_btn");
        assertTrue(phone.until(() -> phone.view("login_btn").isEnabled(), 5000));
        phone.click("login_btn");
        assertTrue(phone.waitFor("MainActivity", 5000));
        assertTrue(phone.screen().contains("stack: MainActivity\n"));   // the login screens closed
    }

    @Test
    public void aNewNumberGoesToTheProfileAndTheChecksAnswer() {
        LoginActivityTest.openLogin(phone);
        phone.click("login_phone");
        assertTrue(phone.waitFor("PhoneLoginActivity", 5000));

        phone.click("login_weixin");
        assertEquals("手机未安装微信APP，请先安装！", phone.toast());
        phone.click("login_weibo");
        assertEquals("取消授权", phone.toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        phone.type("phone_edit", "1234567890").click("ticket_btn");
        assertEquals("手机号码不正确", phone.toast());
        phone.type("phone_edit", uniquePhone()).click("ticket_btn");
        assertTrue(phone.until(() -> phone.view("login_btn").isEnabled(), 5000));
        String code = phone.text("ticket_edit");
        phone.type("ticket_edit", "12345").click("login_btn");
        assertEquals("验证码不正确", phone.toast());
        phone.type("ticket_edit", code).click("login_btn");
        assertTrue(phone.waitFor("ImproveBasicActivity", 5000));
    }
}
