package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.harness.WebUser;

import org.junit.Test;

/** My blacklist, from the settings. */
public class BlackListActivityTest extends PhoneCase {

    @Test
    public void listsMyBlacklistOpensAPageAndUnblocks() {
        WebUser me = new WebUser(uniquePhone(), "小明"),
                bad = new WebUser(uniquePhone(), "坏人"), spam = new WebUser(uniquePhone(), "Spam");
        me.call("1102035", "black_client_nos", bad.clientNo + "|" + spam.clientNo);
        logIn(me);
        phone.click("我的").click("my_setting").click("setting_blacklist");
        assertTrue(phone.until(() -> phone.text("blacklist_item_name").equals("坏人"), 3000));
        assertEquals("H", phone.text("blacklist_header_item_text"));

        phone.click("blacklist_item_img");
        assertTrue(phone.until(() -> phone.text("personinfohead1_name").equals("坏人"), 3000));
        phone.back();
        phone.click("blacklist_item_follow");
        assertTrue(phone.until(() -> phone.text("blacklist_item_name").equals("Spam"), 3000));
        String left = me.call("1102037").toString();
        assertTrue(left, left.contains("Spam") && !left.contains("坏人"));
    }
}
