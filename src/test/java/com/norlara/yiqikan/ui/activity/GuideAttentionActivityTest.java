package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.harness.WebUser;
import org.json.JSONArray;
import com.norlara.yiqikan.harness.PhoneCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Finding people to follow: the guide's three tabs, follow one and follow all. */
public class GuideAttentionActivityTest extends PhoneCase {

    private List<String> following(WebUser me) {
        List<String> out = new ArrayList<>();
        JSONArray rows = me.call("1102032");
        for (int i = 0; i < rows.length(); i++) out.add(rows.optJSONObject(i).optString("client_no"));
        return out;
    }

    @Test
    public void addFriendsFollowsAContactAndAllSuggestions() {
        WebUser me = new WebUser(uniquePhone(), "找朋友");
        String friendPhone = uniquePhone();
        String friend = new WebUser(friendPhone, "通讯录里的人").clientNo;
        phone.contacts("朋友", friendPhone.substring(0, 3) + " " + friendPhone.substring(3, 7) + " " + friendPhone.substring(7));
        logIn(me);
        phone.click("add_friends");
        assertTrue(phone.waitFor("GuideAttentionActivity", 5000));
        assertTrue(phone.until(() -> phone.view("guide_fragment_pager").isShown(), 5000));
        assertTrue(phone.view("back_ll").isShown());

        // Contacts: the friend in the address book, followed with one tap.
        phone.item("guide_fragment_pager", 2);
        assertEquals("联系人好友", phone.text("follow_hint"));
        assertEquals("通讯录里的人", phone.text("nickname"));
        phone.click("follow_btn");
        assertEquals("已关注", phone.text("follow_btn"));
        assertTrue(phone.until(() -> following(me).contains(friend), 5000));

        // Weibo: no account bound, and binding one is cancelled by the missing Weibo client.
        phone.item("guide_fragment_pager", 1);
        phone.click("bind_btn");
        assertEquals("取消授权", phone.toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Suggestions: follow all of them, then none again.
        phone.item("guide_fragment_pager", 0);
        ListView list = (ListView) phone.view("friends_listview");
        assertTrue(list.getCount() > 1);
        phone.click("attention_all");
        assertTrue(phone.until(() -> "全部取消".equals(phone.text("attention_all")), 5000));
        List<String> followed = following(me);
        for (int i = 1; i < list.getCount(); i++) {
            assertTrue(followed.contains(((UserInfoBean) list.getItemAtPosition(i)).getClientNo()));
        }
        phone.click("attention_all");
        assertTrue(phone.until(() -> "全部关注".equals(phone.text("attention_all")), 5000));
        followed = following(me);
        for (int i = 1; i < list.getCount(); i++) {
            assertFalse(followed.contains(((UserInfoBean) list.getItemAtPosition(i)).getClientNo()));
        }

        phone.click("back_ll");
        assertTrue(phone.waitFor("MainActivity", 5000));
    }
}
