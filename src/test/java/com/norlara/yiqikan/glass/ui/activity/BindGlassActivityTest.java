package com.norlara.yiqikan.glass.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import cn.solvodor.glasssync.DefaultSyncManager;
import glasses.Glasses;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Binding the glasses: scan, pair, connect; the saved glasses; Bluetooth off. */
public class BindGlassActivityTest extends GlassCase {

    @Test
    public void theScanFindsTheGlassesAndTappingThemBindsThem() {
        phone.bt(true).start();
        assertTrue(phone.waitFor("GuideActivity", 5000));
        open(BindGlassActivity.class);
        phone.click("scanLayout");
        assertEquals("22:22:5A:1B:3C:4D", phone.text("text2"));
        phone.click("norlara_glass");
        assertTrue(phone.waitFor("GlassActivity", 5000));
        assertTrue(DefaultSyncManager.isConnect());
        assertEquals(Glasses.ADDRESS, phone.activity().getSharedPreferences("bluetooth", Context.MODE_PRIVATE).getString("bluetoothAddress", ""));
    }

    private void openWithSavedGlasses() {
        phone.bt(true).start();
        assertTrue(phone.waitFor("GuideActivity", 5000));
        phone.activity().getSharedPreferences("bluetooth", Context.MODE_PRIVATE).edit().putString("bluetoothAddress", Glasses.ADDRESS).commit();
        open(BindGlassActivity.class);
    }

    @Test
    public void theSavedGlassesAreConnectedOnOpening() {
        openWithSavedGlasses();
        assertTrue(phone.waitFor("GlassActivity", 5000));
    }

    @Test
    public void aConnectWithNoAnswerGivesUpAfter25Seconds() {
        Glasses.get().powerOff();
        openWithSavedGlasses();
        phone.settle(1000);
        assertEquals("正在绑定设备…", phone.text("message"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("BindGlassActivity", phone.activity().getClass().getSimpleName());
    }

    @Test
    public void withBluetoothOffTheDialogLeadsToTheSettingsAndTheScreenClosesIfItStaysOff() {
        phone.start();
        assertTrue(phone.waitFor("GuideActivity", 5000));
        open(BindGlassActivity.class);
        assertEquals("蓝牙未打开，是否前往设置打开蓝牙？", phone.text("dialog_tv_content"));
        phone.click("dialog_tv_cancel_two");
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, phone.pending().getAction());
        phone.back();
        assertTrue(phone.waitFor("GuideActivity", 3000));
        assertEquals("蓝牙未打开", phone.toast());
    }
}
