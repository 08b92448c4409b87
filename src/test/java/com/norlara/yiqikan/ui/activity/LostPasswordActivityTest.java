package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norlara.yiqikan.harness.WebUser;
import com.norlara.yiqikan.harness.PhoneCase;

import org.junit.Test;

/** The older lost-password screen hands the checked phone on to SetPasswordActivity. */
public class LostPasswordActivityTest extends PhoneCase {

    @Test
    public void theCheckedPhoneGetsTheNewPassword() {
        String number = uniquePhone();
        new WebUser(number, "旧界面");
        phone.start();
        assertTrue(phone.waitFor("GuideActivity", 5000));
        phone.activity().startActivity(new Intent(phone.activity(), LostPasswordActivity.class));
        assertTrue(phone.waitFor("LostPasswordActivity", 5000));

        phone.type("phone_edit", number).click("ticket_btn");
        assertTrue(phone.until(() -> phone.view("login_btn").isEnabled(), 5000));
        phone.click("login_btn");
        assertTrue(phone.waitFor("SetPasswordActivity", 5000));
        phone.type("phone_edit", "new-pw").click("login_btn");
        assertTrue(phone.waitFor("GuideActivity", 5000));
        assertEquals("修改密码成功", phone.toast());
        CheckPhoneTicketActivityTest.loginElsewhere(number, "new-pw");
    }
}
