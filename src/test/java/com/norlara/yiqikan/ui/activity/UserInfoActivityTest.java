package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.harness.WebUser;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** Editing my profile, from my home's avatar. */
public class UserInfoActivityTest extends PhoneCase {
    /** A picture to take with the camera or pick from the gallery. */
    static final String PICTURE = "file=src/main/res/mipmap/ic_launcher.png";
    private WebUser me;

    private void openMyInfo() {
        me = new WebUser(uniquePhone(), "小明");
        logIn(me);
        phone.click("我的").click("my_home").click("personinfohead1_img");
        assertEquals("UserInfoActivity", phone.activity().getClass().getSimpleName());
    }

    private JSONObject onServer() {
        return me.call("1102005").optJSONObject(0);
    }

    /** A finger drag of dy pixels down (up when negative) across a wheel, held still before the release. */
    private void drag(String wheel, float dy) {
        View v = phone.view(wheel);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f - dy / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30L * i, MotionEvent.ACTION_MOVE, x, y + dy * Math.min(i, 10) / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 630, MotionEvent.ACTION_UP, x, y + dy, 0));
        phone.settle(800);
    }

    @Test
    public void editsNameIntroSexBirthdayAndAddress() {
        openMyInfo();
        phone.type("myinfo_name_text", "大明").type("myinfo_describe_text", "爱看海");
        phone.click("myinfo_sex").click("diealog_sex_chose_man");
        assertEquals("男", phone.text("myinfo_sex_text"));
        phone.click("myinfo_briday");
        drag("year", 36 * 10);
        phone.click("time_picker_sure");
        String birthday = phone.text("myinfo_briday_text");
        assertTrue(birthday, birthday.startsWith((Calendar.getInstance().get(Calendar.YEAR) - 10) + "-"));
        phone.click("myinfo_add");
        drag("province", -36);
        phone.click("add_picker_sure");
        String address = phone.text("myinfo_add_text");
        assertTrue(address, address.startsWith("浙江省"));

        phone.click("save_btn");
        assertTrue(phone.waitFor("UserHomeActivity", 3000));
        assertEquals("修改完成", phone.toast());
        JSONObject u = onServer();
        assertEquals("大明", u.optString("nick_name"));
        assertEquals("爱看海", u.optString("intro"));
        assertEquals("1", u.optString("sex"));
        assertEquals(birthday, u.optString("birthday"));
        assertEquals("浙江省", u.optString("province"));
        assertEquals(address, u.optString("address"));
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
        assertNotEquals("", onServer().optString("photo"));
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

    @Test
    public void aCancelledCameraStartsNoCrop() {
        openMyInfo();
        phone.click("myinfo_img").click("dialog_headpicture_chose_camera");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, phone.pending().getAction());
        phone.reply(Activity.RESULT_CANCELED);
        assertNull(phone.pending());
    }
}
