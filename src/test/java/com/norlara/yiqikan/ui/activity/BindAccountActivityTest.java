package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norlara.yiqikan.harness.WebUser;
import com.norlara.yiqikan.harness.PhoneCase;

import org.junit.Test;

/** Linked accounts: change or bind the phone with a code, unbind Weibo or WeChat but keep one. */
public class BindAccountActivityTest extends PhoneCase {

    /** The linked accounts screen, opened as the settings screen opens it. */
    private void openBindAccount() {
        phone.activity().startActivity(new Intent(phone.activity(), BindAccountActivity.class));
        assertTrue(phone.waitFor("BindAccountActivity", 5000));
    }

    @Test
    public void changesTheBoundPhoneWithACode() {
        WebUser me = new WebUser(uniquePhone(), "换手机");
        logIn(me);
        openBindAccount();
        assertEquals("更换", phone.text("phone_text"));
        assertEquals(me.phone, phone.text("phone_number"));

        phone.click("setting_bindphone");
        assertTrue(phone.waitFor("BindPhoneActiviy", 5000));
        assertEquals("更换手机号", phone.text("title"));
        String newNumber = uniquePhone();
        phone.type("phone_edit", newNumber).click("ticket_btn");
        assertTrue(phone.until(() -> phone.view("login_btn").isEnabled(), 5000));
        phone.click("login_btn");
        assertTrue(phone.waitFor("BindAccountActivity", 5000));
        assertEquals(newNumber, phone.text("phone_number"));
        CheckPhoneTicketActivityTest.loginElsewhere(newNumber, "secret");
    }

    @Test
    public void theNewPhoneIsCheckedHereAndOnTheServer() {
        String taken = uniquePhone();
        new WebUser(taken, "别人");
        logIn(new WebUser(uniquePhone(), "换手机"));
        openBindAccount();
        phone.click("setting_bindphone");
        assertTrue(phone.waitFor("BindPhoneActiviy", 5000));

        phone.type("phone_edit", "17512345678").click("ticket_btn");
        assertEquals("手机号码不正确", phone.toast());
        phone.type("phone_edit", taken).click("ticket_btn");
        assertTrue(phone.until(() -> phone.view("login_btn").isEnabled(), 5000));
        phone.type("ticket_edit", "1").click("login_btn");
        assertEquals("验证码不正确", phone.toast());
        phone.type("ticket_edit", "1234").click("login_btn");
        assertTrue(phone.until(() -> "该手机号已绑定其他账号".equals(phone.toast()), 5000));
        assertEquals("BindPhoneActiviy", phone.activity().getClass().getSimpleName());
    }

    @Test
    public void unbindsWeiboWhileThePhoneStaysAndTheSignInsAreMissing() {
        String number = uniquePhone();
        WebUser other = new WebUser(number, "有微博");
        other.call("1102007", "acct_type", "304", "acct_value", "weibo-" + number, "acct_mark", "微博昵称");
        logIn(other);
        openBindAccount();
        assertEquals("解绑", phone.text("sina_text"));
        assertEquals("微博昵称", phone.text("sina_number"));
        assertEquals("绑定", phone.text("weixin_text"));

        phone.click("setting_bindsina");
        assertTrue(phone.until(() -> "绑定".equals(phone.text("sina_text")), 5000));
        assertEquals("更换", phone.text("phone_text"));

        phone.click("setting_bindsina");
        assertEquals("取消授权", phone.toast());
        phone.click("setting_bindweixin");
        assertEquals("手机未安装微信APP，请先安装！", phone.toast());
        assertEquals("绑定", phone.text("sina_text"));
        assertEquals("绑定", phone.text("weixin_text"));
    }

    @Test
    public void theLastAccountStaysBoundAndAPhoneIsBoundWithACode() {
        String number = uniquePhone();
        WebUser other = new WebUser(number, "只剩微博");
        other.call("1102007", "acct_type", "304", "acct_value", "weibo-" + number, "acct_mark", "微博昵称");
        logIn(other);
        // On the other phone the user drops the phone number; this phone sees it at its next start.
        other.call("1102008", "acct_type", "104", "acct_value", number);
        phone.restart();
        assertTrue(phone.waitFor("MainActivity", 5000));
        openBindAccount();
        assertEquals("绑定", phone.text("phone_text"));

        phone.click("setting_bindsina");
        assertEquals("至少绑定一个账号", phone.toast());
        assertEquals("解绑", phone.text("sina_text"));

        phone.click("setting_bindphone");
        assertTrue(phone.waitFor("CheckPhoneTicketActivity", 5000));
        assertEquals("绑定手机号码", phone.text("title_name"));
        String newNumber = uniquePhone();
        phone.type("phone_edit", newNumber).click("ticket_btn");
        assertTrue(phone.until(() -> phone.view("login_btn").isEnabled(), 5000));
        phone.click("login_btn");
        assertTrue(phone.waitFor("BindAccountActivity", 5000));
        assertEquals("更换", phone.text("phone_text"));
        assertEquals(newNumber, phone.text("phone_number"));
    }
}
