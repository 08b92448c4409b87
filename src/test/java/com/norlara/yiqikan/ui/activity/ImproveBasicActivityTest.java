package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.harness.PhoneCase;

import org.junit.Test;

/** Completing the profile after registering: its checks, and an avatar from the gallery. */
public class ImproveBasicActivityTest extends PhoneCase {

    @Test
    public void theProfileAsksForAvatarNicknameAndPasswordInTurn() {
        String number = uniquePhone();
        CheckPhoneTicketActivityTest.registerUntilProfile(phone, number);

        phone.click("profile_next_btn");
        assertEquals("请设置头像", phone.toast());

        // A picture from the gallery whose crop is cancelled sets no avatar.
        phone.click("profile_head_pic").click("dialog_headpicture_chose_phone");
        assertEquals("android.intent.action.PICK", phone.pending().getAction());
        phone.reply(Activity.RESULT_OK, UserInfoActivityTest.PICTURE);
        phone.reply(Activity.RESULT_CANCELED);
        phone.click("profile_next_btn");
        assertEquals("请设置头像", phone.toast());

        phone.click("profile_head_pic").click("dialog_headpicture_chose_phone");
        phone.reply(Activity.RESULT_OK, UserInfoActivityTest.PICTURE);
        phone.reply(Activity.RESULT_OK, UserInfoActivityTest.PICTURE);
        phone.type("profile_name_et", "  ").click("profile_next_btn");
        assertEquals("昵称不能为空", phone.toast());

        phone.type("profile_name_et", "相册头像").click("profile_next_btn");
        assertEquals("密码不能为空", phone.toast());

        phone.type("profile_password_et", "pw-gallery").click("profile_next_btn");
        assertTrue(phone.waitFor("GuideAttentionActivity", 5000));
        assertTrue(phone.until(() -> "相册头像".equals(ServerDataManager.getInstance(phone.activity()).getPraiseBean().getNickName()), 3000));
        assertNotEquals("", CheckPhoneTicketActivityTest.loginElsewhere(number, "pw-gallery").optString("photo"));
    }
}
