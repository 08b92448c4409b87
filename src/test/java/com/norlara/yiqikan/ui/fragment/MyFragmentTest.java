package com.norlara.yiqikan.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.harness.WebUser;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The my tab: my name and counts, and what its rows open. */
public class MyFragmentTest extends PhoneCase {

    private WebUser me;

    private void logInToMyTab() {
        logIn(me);
        phone.click("我的");
    }

    @Test
    public void showsMyNameAndCounts() {
        me = new WebUser(uniquePhone(), "小明");
        WebUser fan = new WebUser(uniquePhone(), "fan");
        fan.call("1102030", "focus_client_nos", me.clientNo);
        me.call("1102030", "focus_client_nos", fan.clientNo);
        me.call("1102017", "file_id", fan.post("海边"));
        logInToMyTab();
        assertTrue(phone.until(() -> phone.text("my_nickname").equals("小明"), 3000));
        assertEquals("1", phone.text("my_like_num"));
        assertEquals("1", phone.text("my_follow_num"));
        assertEquals("1", phone.text("follow_me_num"));
    }

    @Test
    public void invitesThroughTheShareDialog() {
        me = new WebUser(uniquePhone(), "小明");
        logInToMyTab();
        phone.click("my_invite");
        phone.view("share_weixin_rl");
        assertEquals("http://www.appsite.example/share.html",
                UMServiceFactory.getUMSocialService("com.umeng.share").getShareMedia(SHARE_MEDIA.WEIXIN).getTargetUrl());
        assertEquals("WEIXIN平台分享失败", phone.click("share_weixin_rl").toast());
    }

    @Test
    public void glassesEntryAsksForBluetoothThenBindsThenOpensTheBoundGlasses() {
        me = new WebUser(uniquePhone(), "小明");
        logInToMyTab();
        phone.click("eye_setting");
        phone.click("dialog_tv_cancel_two");
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, phone.pending().getAction());
        phone.bt(true).reply(0);
        assertTrue(phone.waitFor("BindGlassActivity", 2000));

        phone.click("scanLayout").click("norlara_glass");
        assertTrue(phone.waitFor("GlassActivity", 5000));
        phone.back();
        assertTrue(phone.waitFor("MainActivity", 2000));
        phone.click("eye_setting");
        assertTrue(phone.waitFor("GlassActivity", 2000));
    }

    @Test
    public void aNewerReleaseDotsTheTabAndAboutOffersIt() {
        me = new WebUser(uniquePhone(), "小明");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        logInToMyTab();
        View tab = ((ViewGroup) ((ViewGroup) phone.view("main_indicator")).getChildAt(0)).getChildAt(4);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.unread_msg_number).getVisibility());
        assertEquals(View.VISIBLE, phone.view("my_setting_dot").getVisibility());
        phone.click("my_setting").click("setting_about");
        assertEquals("有新版本", phone.text("about_new_version"));
        phone.click("about_check_version").click("立即升级");
        Intent download = phone.pending();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:" + System.getProperty("harness.backend") + "/files/app.apk", download.getDataString());   // the backend this run started
    }
}
