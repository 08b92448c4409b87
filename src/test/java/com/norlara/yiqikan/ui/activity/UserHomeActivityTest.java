package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.easemob.chat.EMContactManager;
import com.norlara.yiqikan.harness.Phone;
import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.harness.WebUser;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;

/** My home, and another user's home opened from a post's avatar. */
public class UserHomeActivityTest extends PhoneCase {

    /** Posts in the list (its header row left out), once there are that many or after 3 s. */
    static int posts(Phone phone, int expected) {
        ListView list = (ListView) phone.view("my_otherview_listview");
        phone.until(() -> list.getAdapter().getCount() - 1 == expected, 3000);
        return list.getAdapter().getCount() - 1;
    }

    @Test
    public void myHomeListsMyPostsAndDeletesOne() {
        WebUser me = new WebUser(uniquePhone(), "小明");
        me.post("第一条");
        me.post("第二条");
        logIn(me);
        phone.click("我的").click("my_home");
        assertEquals(2, posts(phone, 2));
        assertEquals("第二条", phone.text("intro"));
        phone.click("issue_delete").click("dialog_unfollow_chose_sure");
        assertEquals(1, posts(phone, 1));
        assertEquals("第一条", phone.text("intro"));
        assertEquals(1, me.call("1102015").length());
    }

    /** The author posts that text, which I like; logged in, I open the author's page from 我赞过的. */
    private void openAuthorFromMyLike(WebUser me, WebUser author, String liked) {
        me.call("1102017", "file_id", author.post(liked));
        logIn(me);
        phone.click("我的").click("my_like").click("avatar");
        assertTrue(phone.waitFor("UserHomeActivity", 2000));
    }

    @Test
    public void anotherUsersHomePagesFollowsChatsReportsAndBlocks() {
        WebUser me = new WebUser(uniquePhone(), "小明"), author = new WebUser(uniquePhone(), "作者");
        for (int i = 0; i < 16; i++) author.post("第" + i + "条");
        openAuthorFromMyLike(me, author, "最新");
        assertEquals(15, posts(phone, 15));
        phone.pull("my_otherview_listview", false);
        assertEquals(17, posts(phone, 17));

        phone.click("follow_rl");
        assertEquals("已关注", phone.text("follow_tv"));
        assertTrue(me.call("1102032").toString().contains("作者"));
        phone.click("follow_rl");
        assertEquals("关注", phone.text("follow_tv"));

        phone.click("to_chat_rl");
        assertEquals(author.clientNo, phone.activity().getIntent().getStringExtra("userId"));
        phone.back();
        phone.click("my_otheraction_personsetting").click("dialog_report_chose");
        assertEquals("举报成功", phone.toast());
        phone.click("my_otheraction_personsetting").click("dialog_mask_chose");
        assertTrue(phone.until(() -> "移入黑名单成功".equals(phone.toast()), 3000));
        assertTrue(me.call("1102037").toString().contains("作者"));
        assertTrue(EMContactManager.getInstance().getBlackListUsernames().contains(author.clientNo));
    }

    @Test
    public void shareOnAnotherUsersPostSharesThatPost() {
        WebUser me = new WebUser(uniquePhone(), "小明"), author = new WebUser(uniquePhone(), "作者");
        author.post("第一条");
        openAuthorFromMyLike(me, author, "第二条");
        assertEquals(2, posts(phone, 2));
        phone.pull("my_otherview_listview", false);
        phone.click("item_share_rl", 1);
        assertTrue(phone.view("share_weixin_rl").isShown());
        assertEquals(author.call("1102015").optJSONObject(1).optString("file_url"),   // newest first, as the list
                UMServiceFactory.getUMSocialService("com.umeng.share").getShareMedia(SHARE_MEDIA.QZONE).getTargetUrl());
    }
}
