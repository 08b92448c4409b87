package com.norlara.yiqikan.ui.fragment;

import static com.norlara.yiqikan.ui.activity.OtherUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.ui.activity.OtherUser;
import com.norlara.yiqikan.ui.view.pullrefresh.PullToRefreshListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import cn.solvodor.glasssync.DefaultSyncManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The my tab: my name and counts, and what its rows open. */
public class MyFragmentTest extends PhoneCase {

    private OtherUser me;

    private void logInToMyTab() {
        me.logIn(phone);
        phone.click("我的");
    }

    @Test
    public void showsMyNameAndCounts() {
        me = OtherUser.register(uniquePhone(), "小明");
        OtherUser fan = OtherUser.register(uniquePhone(), "fan");
        fan.follow(me);
        me.follow(fan);
        me.like(fan.publish("海边"));
        logInToMyTab();
        assertTrue(phone.until(() -> text(phone, "my_nickname").equals("小明"), 3000));
        assertEquals("1", text(phone, "my_like_num"));
        assertEquals("1", text(phone, "my_follow_num"));
        assertEquals("1", text(phone, "follow_me_num"));
    }

    @Test
    public void listsThePostsILiked() {
        me = OtherUser.register(uniquePhone(), "小明");
        OtherUser author = OtherUser.register(uniquePhone(), "author");
        author.publish("不喜欢");
        me.like(author.publish("喜欢"));
        logInToMyTab();
        phone.click("my_like");
        ListView list = ((PullToRefreshListView) phone.view("pull_refresh_view")).getRefreshableView();
        assertTrue(phone.until(() -> list.getAdapter().getCount() == 1, 3000));
        assertEquals("喜欢", text(phone, "intro"));
    }

    @Test
    public void invitesThroughTheShareDialog() {
        me = OtherUser.register(uniquePhone(), "小明");
        logInToMyTab();
        phone.click("my_invite");
        phone.view("share_weixin_rl");
        assertEquals("http://www.appsite.example/share.html",
                UMServiceFactory.getUMSocialService("com.umeng.share").getShareMedia(SHARE_MEDIA.WEIXIN).getTargetUrl());
    }

    @Test
    public void glassesWithBluetoothOffAskToTurnItOnThenOpenTheBinding() {
        me = OtherUser.register(uniquePhone(), "小明");
        logInToMyTab();
        phone.click("eye_setting");
        phone.click("dialog_tv_cancel_two");
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, phone.pending().getAction());
        phone.bt(true).reply(0);
        assertTrue(phone.waitFor("BindGlassActivity", 2000));
    }

    @Test
    public void boundGlassesOpenTheGlassesScreen() {
        me = OtherUser.register(uniquePhone(), "小明");
        DefaultSyncManager.getDefault().setLockedAddress("00:11:22:33:44:55");
        try {
            logInToMyTab();
            phone.bt(true).click("eye_setting");
            assertTrue(phone.waitFor("GlassActivity", 2000));
        } finally {
            DefaultSyncManager.getDefault().setLockedAddress("");
        }
    }

    @Test
    public void aNewerReleaseDotsTheTabAndAboutOffersIt() {
        me = OtherUser.register(uniquePhone(), "小明");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        logInToMyTab();
        View tab = ((ViewGroup) ((ViewGroup) phone.view("main_indicator")).getChildAt(0)).getChildAt(4);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.unread_msg_number).getVisibility());
        assertEquals(View.VISIBLE, phone.view("my_setting_dot").getVisibility());
        phone.click("my_setting").click("setting_about");
        assertEquals("有新版本", text(phone, "about_new_version"));
        phone.click("about_check_version").click("立即升级");
        Intent download = phone.pending();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:32855/files/app.apk", download.getDataString());
    }
}
