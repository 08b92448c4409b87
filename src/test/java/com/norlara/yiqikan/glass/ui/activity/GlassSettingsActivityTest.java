package com.norlara.yiqikan.glass.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import cn.solvodor.glasssync.DefaultSyncManager;
import com.norlara.yiqikan.harness.WebUser;
import glasses.GlassesState;
import org.junit.Test;

/** The glasses' settings: switches, time, the system upgrade, reset and unbind. */
public class GlassSettingsActivityTest extends GlassCase {

    @Test
    public void theSwitchesSetTheGlassesAndVoiceWakeFlagsNoUpgrade() {
        settings();
        phone.click("voice_toggleButton");
        assertTrue(until(() -> glasses().voiceWake));
        phone.click("videotip_toggleButton");
        assertTrue(until(() -> !glasses().videoTone));
        phone.click("videoloop_toggleButton");
        assertTrue(until(() -> glasses().videoLoop));
        phone.click("update_glassVersionLayout");
        assertEquals("眼镜系统已是最新版本", phone.toast());
    }

    @Test
    public void syncTimeAndPositionSendThePhonesTimeAndPosition() {
        phone.gps(31.2304, 121.4737);
        settings();
        assertTrue(until(() -> glasses().gps));   // the position sent when the glasses screen opened
        glasses().syncedTime = 0;
        glasses().gps = false;
        long before = System.currentTimeMillis();
        phone.click("synctimeLayout");
        assertTrue(until(() -> glasses().syncedTime >= before));
        phone.click("syncgpsLayout");
        assertTrue(until(() -> glasses().gps));
    }

    @Test
    public void anUpgradeFirstJoinsTheGlassesToWifiThenShowsItsNotesAndProgress() {
        glasses().newVersion = "V0.1.0.5";
        settings();
        phone.click("update_glassVersionLayout");
        assertEquals("眼镜需连接Wi-Fi才能升级，是否去连接？", phone.text("dialogContentTv"));
        phone.click("rightbutton");
        assertTrue(phone.waitFor("WifiControlActivity", 3000));
        phone.click("wifi_toggleButton");
        assertTrue(until(() -> phone.rows("wifiListView") == 3));
        phone.click("HomeWifi").type("dialog_edittext", "secret").click("leftbutton");
        assertTrue(phone.waitFor("GlassSettingsActivity", 3000));
        assertEquals("secret", glasses().saved.get("HomeWifi"));
        phone.click("glass_dialog_delete");
        assertTrue(until(() -> "眼镜系统升级成功".equals(phone.toast())));
        assertEquals("文件下载进度为：100%", phone.text("dialog_title"));
        assertTrue(phone.text("dialogContentTv").startsWith("眼镜系统 V0.1.0.5 更新说明"));
        assertEquals("V0.1.0.5", glasses().version);
    }

    @Test
    public void resetWipesTheGlassesAndUnbindsThem() {
        settings();
        GlassesState before = glasses();
        phone.click("resetLayout").click("glass_dialog_delete");
        assertTrue(phone.waitFor("GuideActivity", 3000));
        assertTrue(until(() -> glasses() != before));
        assertEquals("", DefaultSyncManager.getDefault().getLockedAddress());
    }

    @Test
    public void unbindingForgetsTheGlassesAndOffersToBindAgain() {
        phone.bt(true);
        logIn(new WebUser(uniquePhone(), "戴眼镜的人"));
        GlassesState glasses = glasses();
        settings();
        phone.click("unbindGlassLayout").click("glass_dialog_delete");
        assertTrue(phone.waitFor("BindGlassActivity", 5000));
        assertEquals("", DefaultSyncManager.getDefault().getLockedAddress());
        assertEquals("", phone.activity().getSharedPreferences("bluetooth", Context.MODE_PRIVATE).getString("bluetoothAddress", null));
        assertSame(glasses, glasses());
    }
}
