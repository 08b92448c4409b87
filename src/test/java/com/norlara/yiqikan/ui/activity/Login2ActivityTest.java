package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlara.yiqikan.harness.WebUser;
import com.norlara.yiqikan.harness.PhoneCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Logging in with phone and password from the guide; the WeChat and Weibo buttons. */
public class Login2ActivityTest extends PhoneCase {

    @Test
    public void logsInWithPhoneAndPasswordAndClosesTheGuide() {
        logIn(new WebUser(uniquePhone(), "老用户"));
        assertTrue(phone.screen().contains("stack: MainActivity\n"));
    }

    @Test
    public void checksPasswordPhoneAndTheServersAnswer() {
        String number = uniquePhone();
        new WebUser(number, "老用户");
        phone.start();
        assertTrue(phone.waitFor("GuideActivity", 5000));
        phone.click("guide_login_btn");

        phone.type("login_phone_edit", number).click("login_btn");
        assertEquals("验证码不正确", phone.toast());
        phone.type("login_phone_edit", "1391234").type("login_password_edit", "secret").click("login_btn");
        assertEquals("手机号码不正确", phone.toast());
        phone.type("login_phone_edit", uniquePhone()).click("login_btn");
        assertTrue(phone.until(() -> "使用微信登录失败:用户不存在".equals(phone.toast()), 5000));
        phone.net(false).type("login_phone_edit", number).click("login_btn");
        assertEquals("网络好像出了点问题，检查下网络吧", phone.toast());
    }

    @Test
    public void weChatIsNotInstalledAndWeiboIsCancelledAndTheScreenStays() {
        phone.start();
        assertTrue(phone.waitFor("GuideActivity", 5000));
        phone.click("guide_login_btn");

        phone.click("login_weixin");
        assertEquals("手机未安装微信APP，请先安装！", phone.toast());
        phone.click("login_weibo");
        assertEquals("取消授权", phone.toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Login2Activity", phone.activity().getClass().getSimpleName());
    }
}
