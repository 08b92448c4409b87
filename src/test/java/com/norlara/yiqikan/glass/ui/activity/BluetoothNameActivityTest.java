package com.norlara.yiqikan.glass.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Renaming the glasses. */
public class BluetoothNameActivityTest extends GlassCase {

    @Test
    public void aNewNameGoesToTheGlassesAndShowsOnTheGlassesScreen() {
        bind();
        phone.click("glassBluetoothNameLayout");
        assertEquals("glass", phone.text("nameEdit"));
        phone.type("nameEdit", "abc").click("rightLayout");
        assertTrue(phone.waitFor("GlassActivity", 3000));
        assertEquals("norlara_abc", phone.text("bluetoothNameTv"));
        assertEquals("norlara_abc", glasses().bluetoothName);
    }

    @Test
    public void theNameMustHaveOneToEightCharacters() {
        bind();
        phone.click("glassBluetoothNameLayout").type("nameEdit", "abcdefghi").click("rightLayout");
        assertEquals("名称不能超过8个字符", phone.toast());
        phone.type("nameEdit", "").click("rightLayout");
        assertEquals("请输入蓝牙名称，再进行保存", phone.toast());
        phone.type("nameEdit", "abcdefgh").click("rightLayout");
        assertTrue(phone.waitFor("GlassActivity", 3000));
        assertEquals("norlara_abcdefgh", glasses().bluetoothName);
    }
}
