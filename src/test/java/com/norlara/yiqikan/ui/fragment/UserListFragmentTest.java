package com.norlara.yiqikan.ui.fragment;

import static com.norlara.yiqikan.ui.activity.OtherUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.ui.activity.OtherUser;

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

    private static String following(OtherUser u) {
        return String.valueOf(OtherUser.call("funcNo", "1102032", "client_no", u.clientNo));
    }

    @Test
    public void followingIsInPinyinSectionsAndUnfollowsAfterTheConfirm() {
        OtherUser me = OtherUser.register(uniquePhone(), "小明");
        for (String nick : new String[] {"Zoe", "阿明", "7号", "白云"}) me.follow(OtherUser.register(uniquePhone(), nick));
        me.logIn(phone);
        phone.click("我的").click("my_follow");
        assertEquals("我关注的", text(phone, "title_name"));
        assertEquals(List.of("@", "7号", "A", "阿明", "B", "白云", "Z", "Zoe"), rows());

        phone.click("attentionlist_item_follow", 1).click("dialog_unfollow_chose_exit");
        assertEquals("已关注", text(phone, "attentionlist_item_follow"));
        phone.click("attentionlist_item_follow", 1).click("dialog_unfollow_chose_sure");
        assertEquals("关注", ((TextView) phone.view("attentionlist_item_follow", 1)).getText().toString());
        assertTrue(phone.until(() -> !following(me).contains("阿明"), 2000));
        assertTrue(following(me).contains("白云"));
    }

    @Test
    public void followersCanBeFollowedBack() {
        OtherUser me = OtherUser.register(uniquePhone(), "小明"), fan = OtherUser.register(uniquePhone(), "粉丝");
        fan.follow(me);
        me.logIn(phone);
        phone.click("我的").click("follow_me");
        assertTrue(phone.until(() -> rows().equals(List.of("F", "粉丝")), 3000));
        assertEquals("关注", text(phone, "attentionlist_item_follow"));
        phone.click("attentionlist_item_follow");
        assertEquals("已关注", text(phone, "attentionlist_item_follow"));
        assertTrue(phone.until(() -> following(me).contains("粉丝"), 2000));
    }
}
