package com.norlara.yiqikan.ui.activity;

import static com.norlara.yiqikan.ui.activity.OtherUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlara.yiqikan.harness.PhoneCase;

import org.junit.Test;

/** My blacklist, from the settings. */
public class BlackListActivityTest extends PhoneCase {

    @Test
    public void listsMyBlacklistOpensAPageAndUnblocks() {
        OtherUser me = OtherUser.register(uniquePhone(), "小明"),
                bad = OtherUser.register(uniquePhone(), "坏人"), spam = OtherUser.register(uniquePhone(), "Spam");
        OtherUser.call("funcNo", "1102035", "client_no", me.clientNo, "black_client_nos", bad.clientNo + "|" + spam.clientNo);
        me.logIn(phone);
        phone.click("我的").click("my_setting").click("setting_blacklist");
        assertTrue(phone.until(() -> phone.windows().size() > 0 && text(phone, "blacklist_item_name").equals("坏人"), 3000));
        assertEquals("H", text(phone, "blacklist_header_item_text"));

        phone.click("blacklist_item_img");
        assertTrue(phone.until(() -> text(phone, "personinfohead1_name").equals("坏人"), 3000));
        phone.back();
        phone.click("blacklist_item_follow");
        assertTrue(phone.until(() -> text(phone, "blacklist_item_name").equals("Spam"), 3000));
        String left = String.valueOf(OtherUser.call("funcNo", "1102037", "client_no", me.clientNo));
        assertTrue(left, left.contains("Spam") && !left.contains("坏人"));
    }
}
