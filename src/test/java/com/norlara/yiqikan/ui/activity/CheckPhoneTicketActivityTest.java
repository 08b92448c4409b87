package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norlara.yiqikan.harness.WebUser;
import org.json.JSONObject;
import com.norlara.yiqikan.harness.PhoneCase;

import org.junit.Test;

/** The phone + SMS code screen: register, lost password, and the checks it makes. */
public class CheckPhoneTicketActivityTest extends PhoneCase {

    /** From the guide: the register screen, a code for the phone, then the profile screen. */
    static void registerUntilProfile(com.norlara.yiqikan.harness.Phone phone, String number) {
        phone.start();
        assertTrue(phone.waitFor("GuideActivity", 5000));
        phone.click("guide_register_btn").type("phone_edit", number).click("ticket_btn");
        assertTrue(phone.until(() -> phone.view("login_btn").isEnabled(), 5000));
        phone.click("login_btn");
        assertTrue(phone.waitFor("ImproveBasicActivity", 5000));
    }

    /** The user's row on the server, logging in with phone and password from another phone. */
    static JSONObject loginElsewhere(String number, String password) {
        return new WebUser(uniquePhone(), "另一台手机").call("1102002", "acct_type", "104", "acct_value", number,
                "password", password, "isVitifyPassword", "1").optJSONObject(0);
    }

    @Test
    public void registerByPhoneCompletesTheProfileAndFollowsIntoTheMainScreen() {
        String number = uniquePhone();
        registerUntilProfile(phone, number);

        phone.click("profile_head_pic").click("dialog_headpicture_chose_camera");
        assertEquals("android.media.action.IMAGE_CAPTURE", phone.pending().getAction());
        phone.reply(Activity.RESULT_OK, UserInfoActivityTest.PICTURE);
        assertEquals("com.android.camera.action.CROP", phone.pending().getAction());
        phone.reply(Activity.RESULT_OK, UserInfoActivityTest.PICTURE);
        phone.type("profile_name_et", "新用户").click("profile_sex_female").type("profile_password_et", "secret1");
        phone.click("profile_next_btn");
        assertTrue(phone.waitFor("GuideAttentionActivity", 5000));
        assertTrue(phone.until(() -> phone.view("guide_fragment_pager").isShown(), 5000));

        phone.click("next_rl");
        assertTrue(phone.waitFor("MainActivity", 5000));
        assertTrue(phone.screen().contains("stack: MainActivity\n"));   // the guide closed

        // 1102006 and 1102010 reached the server: nickname, sex, password and the avatar.
        JSONObject me = loginElsewhere(number, "secret1");
        assertEquals("新用户", me.optString("nick_name"));
        assertEquals("2", me.optString("sex"));
        assertNotEquals("", me.optString("photo"));
    }

    @Test
    public void lostPasswordSetsANewPasswordToLogInWith() {
        String number = uniquePhone();
        new WebUser(number, "忘记密码的人");
        phone.start();
        assertTrue(phone.waitFor("GuideActivity", 5000));
        phone.click("guide_login_btn").click("login_lost_password");
        assertEquals("重置密码", phone.text("title_name"));
        phone.type("phone_edit", number).click("ticket_btn");
        assertTrue(phone.until(() -> phone.view("login_btn").isEnabled(), 5000));
        phone.click("login_btn");
        assertTrue(phone.waitFor("SetPasswordActivity", 5000));

        phone.type("phone_edit", "new-pass").click("login_btn");
        assertTrue(phone.waitFor("Login2Activity", 5000));
        assertEquals("修改密码成功", phone.toast());

        phone.type("login_phone_edit", number).type("login_password_edit", "secret").click("login_btn");
        assertTrue(phone.until(() -> "使用微信登录失败:密码错误".equals(phone.toast()), 5000));
        phone.type("login_password_edit", "new-pass").click("login_btn");
        assertTrue(phone.waitFor("MainActivity", 5000));
    }

    @Test
    public void theCodeScreenChecksThePhoneTheCodeAndTheNetwork() {
        phone.start();
        assertTrue(phone.waitFor("GuideActivity", 5000));
        phone.click("guide_register_btn");

        phone.type("phone_edit", "15412345678").click("ticket_btn");
        assertEquals("手机号码不正确", phone.toast());
        assertTrue(phone.view("ticket_btn").isEnabled());

        phone.net(false).type("phone_edit", uniquePhone()).click("ticket_btn");
        assertEquals("网络好像出了点问题，检查下网络吧", phone.toast());
        phone.net(true).click("ticket_btn");
        assertTrue(phone.until(() -> phone.view("login_btn").isEnabled(), 5000));
        assertFalse(phone.view("ticket_btn").isEnabled());   // the resend countdown runs

        String code = phone.text("ticket_edit");
        phone.type("ticket_edit", "123").click("login_btn");
        assertEquals("验证码不正确", phone.toast());
        phone.type("ticket_edit", String.format("%04d", (Integer.parseInt(code) + 1) % 10000)).click("login_btn");
        assertTrue(phone.until(() -> "使用微信登录失败:验证码错误".equals(phone.toast()), 5000));
        assertEquals("CheckPhoneTicketActivity", phone.activity().getClass().getSimpleName());
    }
}
