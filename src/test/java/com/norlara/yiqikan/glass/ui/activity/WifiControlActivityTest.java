package com.norlara.yiqikan.glass.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Checkable;
import org.junit.Test;

/** The glasses' Wi-Fi: on and off, the networks they see, joining, and a saved network. */
public class WifiControlActivityTest extends GlassCase {

    private void wifiScreen() {
        settings();
        phone.click("wifiLayout");
        assertTrue(phone.waitFor("WifiControlActivity", 3000));
    }

    @Test
    public void turningWifiOnListsTheNetworksTheGlassesSeeAndOffHidesThem() {
        wifiScreen();
        phone.click("wifi_toggleButton");
        assertTrue(until(() -> phone.rows("wifiListView") == 3));
        assertTrue(glasses().wifiOn);
        assertEquals("Cafe", phone.text("text1", 2));
        assertEquals("开放", phone.text("text2", 2));
        phone.click("wifi_toggleButton");
        assertTrue(until(() -> !glasses().wifiOn));
        assertEquals(View.INVISIBLE, phone.activity().findViewById(com.norlara.yiqikan.R.id.wifiListView).getVisibility());
    }

    @Test
    public void aNetworkIsJoinedWithItsPassword() {
        wifiScreen();
        phone.click("wifi_toggleButton");
        assertTrue(until(() -> phone.rows("wifiListView") == 3));
        phone.click("Office").type("dialog_edittext", "pw123").click("leftbutton");
        assertTrue(until(() -> "已连接".equals(phone.text("text2"))));
        assertEquals("Office", phone.text("text1"));
        assertEquals("Office", glasses().wifiSsid);
        assertEquals("pw123", glasses().saved.get("Office"));
    }

    @Test
    public void theJoinedNetworkCanBeDisconnectedReconnectedAndForgotten() {
        glasses().wifiOn = true;
        glasses().wifiSsid = "HomeWifi";
        glasses().saved.put("HomeWifi", "secret");
        wifiScreen();
        assertTrue(until(() -> phone.rows("wifiListView") == 3));
        assertTrue(((Checkable) phone.view("wifi_toggleButton")).isChecked());
        assertEquals("已连接", phone.text("text2"));
        phone.click("HomeWifi").click("rightbutton");
        assertTrue(until(() -> "已保存".equals(phone.text("text2"))));
        assertNull(glasses().wifiSsid);
        phone.click("HomeWifi").click("rightbutton");
        assertTrue(until(() -> "已连接".equals(phone.text("text2"))));
        phone.click("HomeWifi").click("leftbutton");
        assertTrue(until(() -> "加密".equals(phone.text("text2"))));
        assertFalse(glasses().saved.containsKey("HomeWifi"));
        assertTrue(glasses().wifiOn);
    }
}
