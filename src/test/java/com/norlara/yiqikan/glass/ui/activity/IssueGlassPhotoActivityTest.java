package com.norlara.yiqikan.glass.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.RadioButton;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.glass.net.nettyserverclient.NettyUtils;
import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.harness.WebUser;

import glasses.Glasses;
import glasses.GlassesFiles;
import glasses.GlassesState;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Posting from the glasses: the chosen photo comes from the glasses, then goes to the server. */
public class IssueGlassPhotoActivityTest extends PhoneCase {

    @Test
    public void aPostMadeFromAGlassesPhotoReachesTheServer() throws Exception {
        GlassesState glasses = Glasses.get().state();
        glasses.wifiOn = true;
        glasses.wifiSsid = "HomeWifi";
        phone.bt(true).wifi("HomeWifi", "192.168.1.100");
        WebUser me = new WebUser(uniquePhone(), "戴眼镜的人");
        logIn(me);
        DefaultSyncManager.getDefault().setLockedAddress(Glasses.ADDRESS);   // bound before

        phone.click("indicator_issue_btn").click("glass_btn");
        assertTrue(phone.waitFor("IssueGlassPhotoActivity", 5000));
        assertTrue(phone.until(() -> phone.rows("gridview") == 2, 5000));
        phone.click("images", 0).click("rightLayout");
        assertTrue(phone.waitFor("IssueActivity", 5000));
        assertTrue(phone.until(() -> phone.shown("pic_item"), 5000));   // the photo, downloaded from the glasses
        String text = "from my glasses";
        phone.type("edit_text", text);
        phone.click("tag_btn").item("tag_selector_listview", 1).click("issue_btn");
        phone.click("issue_btn");
        assertTrue(phone.waitFor("MainActivity", 5000));
        assertEquals("发布成功", phone.toast());

        JSONObject post = me.call("1102015", "client_no", me.clientNo).getJSONObject(0);
        assertEquals(text, post.getString("file_info"));
        assertArrayEquals(GlassesFiles.file(glasses, "photos", glasses.photos.get(0)), WebUser.download(post.getString("file_url")));
    }

    @Test
    public void recreatedOnTheVideoPageItShowsTheVideoPageChosen() {
        Bundle saved = new Bundle();
        saved.putInt("STATE_POSITION", 1);
        IssueGlassPhotoActivity page = Robolectric.buildActivity(IssueGlassPhotoActivity.class).setup(saved).get();
        assertTrue(((RadioButton) page.findViewById(R.id.videoButton)).isChecked());
    }

    @Test
    public void aThreeGpVideoChosenOnTheGlassesIsDownloadedForThePost() {
        GlassesState glasses = Glasses.get().state();
        glasses.wifiOn = true;
        glasses.wifiSsid = "HomeWifi";
        String name = "VID_20160101_101000.3gp";
        glasses.videos.set(0, name);
        phone.bt(true).wifi("HomeWifi", "192.168.1.100");
        logIn(new WebUser(uniquePhone(), "戴眼镜的人"));
        DefaultSyncManager.getDefault().setLockedAddress(Glasses.ADDRESS);   // bound before

        phone.click("indicator_issue_btn").click("glass_btn");
        assertTrue(phone.waitFor("IssueGlassPhotoActivity", 5000));
        phone.click("videoButton");
        assertTrue(phone.until(() -> phone.rows("gridview") == 1, 5000));
        phone.click("images", 0).click("rightLayout");
        assertTrue(phone.waitFor("IssueActivity", 5000));
        File saved = new File(NettyUtils.getLaragevideoCacheDir(RuntimeEnvironment.getApplication()), name);
        byte[] video = GlassesFiles.file(glasses, "videos", name);
        assertTrue(phone.until(() -> saved.length() == video.length && Arrays.equals(video, GlassPhotoActivityTest.read(saved)), 5000));
    }
}
