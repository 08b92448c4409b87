package com.norlara.yiqikan.ui.activity;

import static com.norlara.yiqikan.ui.activity.OtherUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.provider.MediaStore;

import com.norlara.yiqikan.harness.PhoneCase;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** Editing my profile, from my home's avatar. */
public class UserInfoActivityTest extends PhoneCase {
    private static final String PICTURE = "file=src/main/res/mipmap/ic_launcher.png";
    private OtherUser me;

    private void openMyInfo() {
        me = OtherUser.register(uniquePhone(), "小明");
        me.logIn(phone);
        phone.click("我的").click("my_home").click("personinfohead1_img");
        assertEquals("UserInfoActivity", phone.activity().getClass().getSimpleName());
    }

    private Map<String, Object> onServer() {
        return OtherUser.call("funcNo", "1102005", "client_no", me.clientNo).get(0);
    }

    @Test
    public void editsNameIntroSexBirthdayAndAddress() {
        openMyInfo();
        phone.type("myinfo_name_text", "大明").type("myinfo_describe_text", "爱看海");
        phone.click("myinfo_sex").click("diealog_sex_chose_man");
        assertEquals("男", text(phone, "myinfo_sex_text"));
        phone.click("myinfo_briday");
        OtherUser.drag(phone, phone.view("year"), 36 * 10);
        phone.click("time_picker_sure");
        String birthday = text(phone, "myinfo_briday_text");
        assertTrue(birthday, birthday.startsWith((Calendar.getInstance().get(Calendar.YEAR) - 10) + "-"));
        phone.click("myinfo_add");
        OtherUser.drag(phone, phone.view("province"), -36);
        phone.click("add_picker_sure");
        String address = text(phone, "myinfo_add_text");
        assertTrue(address, address.startsWith("浙江省"));

        phone.click("save_btn");
        assertTrue(phone.waitFor("UserHomeActivity", 3000));
        assertEquals("修改完成", phone.toast());
        Map<String, Object> u = onServer();
        assertEquals("大明", u.get("nick_name"));
        assertEquals("爱看海", u.get("intro"));
        assertEquals("1", u.get("sex"));
        assertEquals(birthday, u.get("birthday"));
        assertEquals("浙江省", u.get("province"));
        assertEquals(address, u.get("address"));
    }

    @Test
    public void avatarFromTheGalleryIsCroppedAndUploaded() {
        openMyInfo();
        phone.click("myinfo_img").click("dialog_headpicture_chose_phone");
        assertEquals("image/*", phone.pending().getType());
        phone.reply(Activity.RESULT_OK, PICTURE);
        assertEquals("com.android.camera.action.CROP", phone.pending().getAction());
        phone.reply(Activity.RESULT_OK, PICTURE);
        phone.click("save_btn");
        assertTrue(phone.waitFor("UserHomeActivity", 3000));
        assertNotEquals("", onServer().get("photo"));
    }

    @Test
    public void aPhotoTakenWithoutStorageIsRefusedWithAMessage() {
        openMyInfo();
        phone.click("myinfo_img").click("dialog_headpicture_chose_camera");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, phone.pending().getAction());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        phone.reply(Activity.RESULT_OK);
        assertEquals("未找到存储卡，无法存储照片！", phone.toast());
    }
}
