package com.norlara.yiqikan.glass.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.VideoView;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.norlara.yiqikan.glass.net.nettyserverclient.NettyUtils;
import com.norlara.yiqikan.harness.PhoneCase;

import glasses.Glasses;
import glasses.GlassesFiles;
import glasses.GlassesState;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The glasses' album: its photos and videos over Wi-Fi, downloads, delete, the viewer, the player. */
public class GlassPhotoActivityTest extends PhoneCase {
    private static final String PHOTO = "IMG_20160101_100000.jpg", VIDEO = "VID_20160101_101000.mp4";
    private GlassesState glasses;

    @Before
    public void glasses() {
        glasses = Glasses.get().state();
    }

    /** The app started and linked to the glasses, the phone on this Wi-Fi (null: mobile data). */
    private void linked(String phoneWifi) {
        phone.bt(true).wifi(phoneWifi, "192.168.1.100").start();
        assertTrue(phone.waitFor("GuideActivity", 5000));
        DefaultSyncManager.getDefault().connect(Glasses.ADDRESS);
        assertTrue(phone.until(DefaultSyncManager::isConnect, 5000));
    }

    /** Opens the album as GlassActivity's album row does, with what the glasses told it (op 30). */
    private void openAlbum() {
        Activity from = phone.activity();
        Intent intent = new Intent(from, GlassPhotoActivity.class);
        intent.putExtra("intentType", "GlassInfo");
        intent.putExtra("wifiState", glasses.wifiOn);
        intent.putExtra("currentSsid", glasses.wifiSsid == null ? "WLAN未连接" : glasses.wifiSsid);
        intent.putExtra("currentwifiIp", glasses.wifiSsid == null ? "0.0.0.0" : glasses.wifiIp);
        from.startActivity(intent);
        assertTrue(phone.waitFor("GlassPhotoActivity", 5000));
    }

    private void albumOnHomeWifi() {
        glasses.wifiOn = true;
        glasses.wifiSsid = "HomeWifi";
        linked("HomeWifi");
        openAlbum();
        assertTrue(phone.until(() -> phone.rows("gridview") == 2, 5000));
    }

    static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    @Test
    public void theAlbumListsTheGlassesPhotosAndVideosAndDownloadsOneWhole() {
        albumOnHomeWifi();
        phone.click("rightLayout").click("images", 0).click("downloadLayout");
        byte[] photo = GlassesFiles.file(glasses, "photos", PHOTO);
        assertTrue(phone.until(() -> Arrays.equals(photo, read(new File(NettyUtils.GLASS_LARAGE_PICTURE, PHOTO))), 5000));
        assertTrue(phone.until(() -> !phone.shown("progressTv"), 5000));   // the count dialog closes

        phone.click("videoButton");
        assertTrue(phone.until(() -> phone.rows("gridview") == 1, 5000));

        // the downloaded photo, chosen again with one tap, is deleted (the grid reloads once when the glasses' address comes)
        phone.click("imageButton");
        assertTrue(phone.until(() -> !phone.shown("topprogressbar"), 5000));
        phone.click("rightLayout").click("images", 0).click("deleteLayout").click("glass_dialog_delete");
        assertTrue(phone.until(() -> !glasses.photos.contains(PHOTO), 5000));
    }

    @Test
    public void deleteReachesTheGlasses() {
        albumOnHomeWifi();
        phone.click("rightLayout").click("leftLayout").click("deleteLayout");
        assertEquals("确定删除这2项吗？", phone.text("glass_dialog_title"));
        phone.click("glass_dialog_delete");
        assertTrue(phone.until(glasses.photos::isEmpty, 5000));
        assertEquals(Arrays.asList(VIDEO), glasses.videos);
    }

    @Test
    public void theViewerSavesAndDeletesAPhoto() {
        albumOnHomeWifi();
        phone.item("gridview", 0);
        assertTrue(phone.waitFor("GlassPhotoViewerActivity", 5000));
        File cached = new File(NettyUtils.getLaragePicCacheDir(RuntimeEnvironment.getApplication()), PHOTO);
        assertTrue(phone.until(cached::exists, 5000));
        phone.click("image").click("saveBtn");
        assertEquals("保存原文件成功", phone.toast());
        assertTrue(new File(NettyUtils.GLASS_LARAGE_PICTURE, PHOTO).exists());

        phone.click("deleteBtn").click("glass_dialog_delete");
        assertTrue(phone.until(() -> !glasses.photos.contains(PHOTO), 5000));
        assertEquals(1, glasses.photos.size());
    }

    @Test
    public void aVideoTapPlaysItFromTheGlasses() {
        albumOnHomeWifi();
        phone.click("videoButton");
        assertTrue(phone.until(() -> phone.rows("gridview") == 1, 5000));
        phone.item("gridview", 0);
        assertTrue(phone.waitFor("VideoActivity", 5000));
        assertEquals("http://192.168.1.57/data/GlassData/videos/" + VIDEO,
                shadowOf((VideoView) phone.view("vv_videoview")).getVideoPath());
        assertNotNull(ReflectionHelpers.getField(phone.view("vv_videoview"), "mMediaController"));
    }

    @Test
    public void afterAVideoIsDeletedATapPlaysTheOneShownThere() {
        glasses.videos.add("VID_20160101_102000.mp4");
        albumOnHomeWifi();
        assertTrue(phone.until(() -> !phone.shown("topprogressbar"), 5000));   // the reload when the address comes
        phone.click("videoButton");
        assertTrue(phone.until(() -> phone.rows("gridview") == 2, 5000));
        phone.click("rightLayout").click("images", 0).click("deleteLayout").click("glass_dialog_delete");
        assertTrue(phone.until(() -> glasses.videos.size() == 1 && phone.rows("gridview") == 1, 5000));
        phone.item("gridview", 0);
        assertTrue(phone.waitFor("VideoActivity", 5000));
        assertEquals("http://192.168.1.57/data/GlassData/videos/VID_20160101_102000.mp4",
                shadowOf((VideoView) phone.view("vv_videoview")).getVideoPath());
    }

    @Test
    public void aThreeGpVideoIsDeletedOnTheGlasses() {
        glasses.videos.set(0, "VID_20160101_101000.3gp");
        albumOnHomeWifi();
        assertTrue(phone.until(() -> !phone.shown("topprogressbar"), 5000));   // the reload when the address comes
        phone.click("videoButton");
        assertTrue(phone.until(() -> phone.rows("gridview") == 1, 5000));
        phone.click("rightLayout").click("images", 0).click("deleteLayout").click("glass_dialog_delete");
        assertTrue(phone.until(glasses.videos::isEmpty, 5000));
    }

    @Test
    public void withoutWifiThePhonesHotspotCarriesTheGlasses() {
        linked(null);
        openAlbum();
        assertTrue(phone.until(() -> phone.rows("gridview") == 2, 8000));
        WifiManager wm = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        assertTrue(wm.isWifiApEnabled());
        assertEquals(wm.getWifiApConfiguration().SSID, glasses.wifiSsid);
        String password = wm.getWifiApConfiguration().preSharedKey;   // the one this install made
        assertNotEquals("123456789", password);
        assertEquals(password, glasses.saved.get(glasses.wifiSsid));
    }

    @Test
    public void openedForTheGlassesWifiTheAlbumLoadsAtOnce() {
        albumOnHomeWifi();   // the glasses' address is known
        phone.back();
        Activity from = phone.activity();
        from.startActivity(new Intent(from, GlassPhotoActivity.class).putExtra("intentType", "GlassWifi"));
        assertTrue(phone.waitFor("GlassPhotoActivity", 5000));
        assertTrue(phone.until(() -> phone.rows("gridview") == 2, 5000));
    }

    @Test
    public void onAnotherNetworkTheAlbumAsksToConnectTheGlassesWifi() {
        glasses.wifiOn = true;
        glasses.wifiSsid = "Office";
        linked("HomeWifi");
        openAlbum();
        assertTrue(phone.until(() -> phone.shown("dialogContentTv"), 5000));
        assertEquals("请将眼镜连接到手机所在的Wi-Fi", phone.text("dialogContentTv"));
        assertEquals(0, phone.rows("gridview"));
        phone.click("rightbutton");
        assertTrue(phone.waitFor("WifiControlActivity", 5000));
    }
}
