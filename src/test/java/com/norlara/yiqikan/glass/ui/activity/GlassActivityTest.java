package com.norlara.yiqikan.glass.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import glasses.Glasses;
import org.junit.Test;

/** The glasses screen: what the glasses report, the phone's time, contacts and position sent to them, losing them. */
public class GlassActivityTest extends GlassCase {

    @Test
    public void showsTheGlassesModelVersionsSerialStorageAndBattery() {
        bind();
        assertEquals("4.4.2", phone.text("androidversionTv"));
        assertEquals("V0.1.0.4", phone.text("versionTv"));
        assertEquals("NG1A00000001", phone.text("snTv"));
        assertEquals("可用 12.8G", phone.text("capacityTv"));
        assertEquals("16.0G", phone.text("capacityTv2"));
        assertEquals("80%", phone.text("electricityTv"));
        assertEquals("norlara_glass", phone.text("bluetoothNameTv"));
    }

    @Test
    public void theGlassesGetThePhonesTimeContactsAndPosition() {
        phone.contacts("Alice", "13900000000");
        phone.gps(31.23, 121.47);
        long before = System.currentTimeMillis();
        bind();
        assertTrue(until(() -> glasses().contacts.length == 1 && glasses().gps));
        assertArrayEquals(new String[] {"Alice"}, glasses().contacts);
        assertTrue(glasses().contactsSync);
        assertTrue(glasses().syncedTime >= before);
    }

    @Test
    public void losingTheGlassesClosesTheApp() {
        bind();
        Glasses.get().powerOff();
        assertTrue(phone.waitFor("GuideActivity", 3000));
        assertEquals("蓝牙连接失败，请重试", phone.toast());
    }
}
