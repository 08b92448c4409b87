package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norlara.yiqikan.harness.Phone;
import com.norlara.yiqikan.harness.PhoneCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The choose-a-login screen: browse without login, and the WeChat and Weibo buttons. */
public class LoginActivityTest extends PhoneCase {

    /** The app started, then the login screen opened as the launcher opens it. */
    static void openLogin(Phone phone) {
        phone.start();
        assertTrue(phone.waitFor("GuideActivity", 5000));
        phone.activity().startActivity(new Intent(phone.activity(), LoginActivity.class));
        assertTrue(phone.waitFor("LoginActivity", 5000));
    }

    @Test
    public void justLookOpensTheMainScreenWithoutLogin() {
        openLogin(phone);
        phone.click("login_justlook");
        assertTrue(phone.waitFor("MainActivity", 5000));
        assertFalse(phone.screen().contains("LoginActivity"));
    }

    @Test
    public void weChatIsNotInstalledAndWeiboIsCancelledAndTheScreenStays() {
        openLogin(phone);
        phone.click("login_weixin");
        assertEquals("手机未安装微信APP，请先安装！", phone.toast());
        phone.click("login_weibo");
        assertEquals("取消授权", phone.toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("LoginActivity", phone.activity().getClass().getSimpleName());

        phone.net(false).click("login_justlook");
        assertEquals("网络好像出了点问题，检查下网络吧", phone.toast());
        assertEquals("LoginActivity", phone.activity().getClass().getSimpleName());
    }
}
