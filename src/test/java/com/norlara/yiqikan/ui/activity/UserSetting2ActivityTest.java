package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.easemob.chat.EMChatManager;
import com.norlara.yiqikan.easemob.base.DemoHXSDKModel;
import com.norlara.yiqikan.easemob.base.HXSDKHelper;
import com.norlara.yiqikan.glass.utils.GlassUtils;
import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.harness.WebUser;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

/** The settings screen of the my tab. */
public class UserSetting2ActivityTest extends PhoneCase {

    private void openSettings() {
        logIn(new WebUser(uniquePhone(), "小明"));
        phone.click("我的").click("my_setting");
    }

    private void opens(String row, String activity) {
        phone.click(row);
        assertEquals(activity, phone.activity().getClass().getSimpleName());
        phone.back();
    }

    @Test
    public void switchesNotificationsAndOpensTheRowsScreens() {
        openSettings();
        DemoHXSDKModel model = HXSDKHelper.getInstance().getModel();
        boolean was = ((CheckBox) phone.view("notification_switch")).isChecked();
        phone.click("notification_switch");
        assertEquals(!was, model.getSettingMsgNotification());
        phone.click("notification_switch");
        assertEquals(was, model.getSettingMsgNotification());

        opens("setting_blacklist", "BlackListActivity");
        opens("setting_bind", "BindAccountActivity");
        opens("change_password", "CheckPhoneTicketActivity");
        phone.click("setting_about");
        assertEquals("已是版本最新", phone.text("about_new_version"));
        phone.click("about_check_version");
        assertEquals("AboutAppActivity", phone.activity().getClass().getSimpleName());
    }

    @Test
    public void clearCacheDeletesTheGlassesPicturesAfterTheConfirm() throws IOException {
        openSettings();
        File dcim = new File(GlassUtils.getDiskCacheDir(phone.activity()) + "/DCIM");
        dcim.mkdirs();
        new File(dcim, "a.jpg").createNewFile();
        phone.click("setting_clear").click("glass_dialog_cancle");
        assertTrue(dcim.exists());
        phone.click("setting_clear").click("glass_dialog_delete");
        assertFalse(dcim.exists());
    }

    @Test
    public void logOutEndsBothSessionsAndOpensTheLogin() {
        openSettings();
        phone.click("setting_exit").click("setting_exit_chose_exit");
        assertTrue(phone.waitFor("Login2Activity", 3000));
        assertNull(EMChatManager.getInstance().getCurrentUser());
    }
}
