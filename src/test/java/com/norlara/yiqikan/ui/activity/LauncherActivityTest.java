package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.easemob.chat.EMChatManager;
import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.harness.WebUser;

import org.junit.Test;

/** The app's starts from the launcher. */
public class LauncherActivityTest extends PhoneCase {

    @Test
    public void freshStartShowsTheGuide() {
        phone.start();
        assertEquals("LauncherActivity", phone.activity().getClass().getSimpleName());
        assertTrue(phone.waitFor("GuideActivity", 5000));
    }

    @Test
    public void withoutNetworkTheGuideFollowsAWarning() {
        phone.net(false).start();
        assertTrue(phone.waitFor("GuideActivity", 5000));
        assertEquals("网络好像出了点问题，检查下网络吧", phone.toast());
    }

    @Test
    public void afterALoginTheNextStartLogsInWithTheToken() {
        logIn(new WebUser(uniquePhone(), "回头客"));
        phone.restart();
        assertTrue(phone.waitFor("MainActivity", 5000));
    }

    @Test
    public void afterALoginAColdStartReachesTheMainScreen() {
        logIn(new WebUser(uniquePhone(), "新进程"));
        phone.restartCold();
        assertTrue(phone.waitFor("MainActivity", 5000));
    }

    @Test
    public void afterARefusedChatLoginAColdStartShowsTheLoginScreen() {
        WebUser u = new WebUser(uniquePhone(), "掉线");
        phone.start();
        assertTrue(phone.waitFor("GuideActivity", 5000));
        phone.click("guide_login_btn").type("login_phone_edit", u.phone).type("login_password_edit", u.password);
        EMChatManager.serverReachable = false;
        try {
            phone.click("login_btn");
            assertTrue(phone.until(() -> "登录环信失败:4".equals(phone.toast()), 5000));
        } finally {
            EMChatManager.serverReachable = true;
        }
        assertEquals("Login2Activity", phone.activity().getClass().getSimpleName());
        phone.restartCold();
        assertTrue(phone.waitFor("LoginActivity", 5000));
    }
}
