package com.norlara.yiqikan.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.harness.WebUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The following and followers lists of the my tab. */
public class UserListFragmentTest extends PhoneCase {

    /** The list's rows in order: section headers and nicknames. */
    private List<String> rows() {
        ViewGroup list = (ViewGroup) phone.view("listview");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.blacklist_header_item_text);
            out.add((t != null ? t : (TextView) row.findViewById(R.id.attentionlist_item_name)).getText().toString());
        }
        return out;
    }

    private static String following(WebUser u) {
        return u.call("1102032").toString();
    }

    @Test
    public void followingIsInPinyinSectionsAndUnfollowsAfterTheConfirm() {
        WebUser me = new WebUser(uniquePhone(), "小明");
        for (String nick : new String[] {"Zoe", "阿明", "7号", "白云"}) me.call("1102030", "focus_client_nos", new WebUser(uniquePhone(), nick).clientNo);
        logIn(me);
        phone.click("我的").click("my_follow");
        assertEquals("我关注的", phone.text("title_name"));
        assertEquals(List.of("@", "7号", "A", "阿明", "B", "白云", "Z", "Zoe"), rows());

        phone.click("attentionlist_item_follow", 1).click("dialog_unfollow_chose_exit");
        assertEquals("已关注", phone.text("attentionlist_item_follow"));
        phone.click("attentionlist_item_follow", 1).click("dialog_unfollow_chose_sure");
        assertEquals("关注", phone.text("attentionlist_item_follow", 1));
        assertTrue(phone.until(() -> !following(me).contains("阿明"), 2000));
        assertTrue(following(me).contains("白云"));
    }

    @Test
    public void followersCanBeFollowedBack() {
        WebUser me = new WebUser(uniquePhone(), "小明"), fan = new WebUser(uniquePhone(), "粉丝");
        fan.call("1102030", "focus_client_nos", me.clientNo);
        logIn(me);
        phone.click("我的").click("follow_me");
        assertTrue(phone.until(() -> rows().equals(List.of("F", "粉丝")), 3000));
        assertEquals("关注", phone.text("attentionlist_item_follow"));
        phone.click("attentionlist_item_follow");
        assertEquals("已关注", phone.text("attentionlist_item_follow"));
        assertTrue(phone.until(() -> following(me).contains("粉丝"), 2000));
    }
}
