package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.harness.WebUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Reading a post: likes, comments and replies, the face panel, the likers, the photo viewer, the
 * author, and the ways in (the follow feed, its comment button, a mention by file id). The posts
 * are made by another user over HTTP; I follow that user or am mentioned by them.
 */
public class IssueDetailsActivityTest extends PhoneCase {
    private WebUser poster, me;

    @Before
    public void users() {
        poster = new WebUser(uniquePhone(), "小红");
        me = new WebUser(uniquePhone(), "小明");
    }

    @Test
    public void likeThenUnlike() {
        String post = poster.post("一张图");
        openFromFollowFeed();
        phone.click("item_moods_rl");
        assertEquals("1", phone.text("moods_number"));
        assertTrue(phone.until(() -> "1".equals(server(post).optString("praised_num")), 3000));
        phone.click("item_moods_rl");
        assertEquals("0", phone.text("moods_number"));
        assertTrue(phone.until(() -> "0".equals(server(post).optString("praised_num")), 3000));
    }

    @Test
    public void theFirstCommentOnAPostShowsAndCanBeDeleted() {
        String post = poster.post("一张图");
        openFromFollowFeed();
        phone.click("item_comment_rl").type("et_sendmessage", "沙发").click("btn_send");
        assertTrue(phone.until(() -> phone.rows("detail_listview") == 2, 3000));
        assertEquals("沙发", row(1).getText().toString());
        assertEquals("全部评论（1）", phone.text("comment_num"));
        assertEquals("沙发", comments(post).optJSONObject(0).optString("content"));

        phone.item("detail_listview", 1).click("dialog_delete");
        assertEquals(1, phone.rows("detail_listview"));
        assertTrue(phone.until(() -> comments(post).length() == 0, 3000));
    }

    @Test
    public void replyToACommentThenDeleteTheReply() {
        String post = poster.post("看这里", "to_client_nos", me.clientNo, "to_client_nick_names", me.nick);
        poster.call("1102019", "file_id", post, "content", "我先说一句");
        openFromMention();
        phone.item("detail_listview", 1).click("dialog_reply");
        assertEquals("回复小红:", phone.text("et_sendmessage"));
        phone.type("et_sendmessage", "回复小红:谢谢").click("btn_send");
        assertTrue(phone.until(() -> replies(post).length() == 1, 3000));
        assertEquals("回复小红:谢谢", row(2).getText().toString());

        phone.item("detail_listview", 2).click("dialog_delete");
        assertEquals(2, phone.rows("detail_listview"));
        assertTrue(phone.until(() -> replies(post).length() == 0, 3000));
    }

    @Test
    public void aCommentAfterACancelledReplyIsNotAReply() {
        String post = poster.post("看这里", "to_client_nos", me.clientNo, "to_client_nick_names", me.nick);
        poster.call("1102019", "file_id", post, "content", "我先说一句");
        openFromMention();
        phone.item("detail_listview", 1).click("dialog_cancel");
        phone.click("item_comment_rl").type("et_sendmessage", "新评论").click("btn_send");
        assertTrue(phone.until(() -> comments(post).length() + replies(post).length() == 2, 3000));
        assertEquals(2, comments(post).length());
        assertEquals(0, replies(post).length());
    }

    @Test
    public void aFaceFromThePanelIsSentAsItsCodeAndShownAsItsImage() {
        String post = poster.post("一张图");
        openFromFollowFeed();
        phone.click("item_comment_rl").click("iv_emoticons_normal").item("face_grid", 0).click("btn_send");
        assertTrue(phone.until(() -> "[微笑]".equals(comments(post).optJSONObject(0).optString("content")), 3000));
        assertTrue(phone.until(() -> phone.rows("detail_listview") == 2, 3000));
        CharSequence shownText = row(1).getText();
        ImageSpan[] faces = ((Spanned) shownText).getSpans(0, shownText.length(), ImageSpan.class);
        assertEquals(1, faces.length);
        assertEquals("[微笑]", faces[0].getSource());
    }

    @Test
    public void theLikersListOpensALikersPage() {
        String post = poster.post("一张图");
        for (int i = 1; i <= 6; i++) {
            new WebUser(uniquePhone(), "路人" + i).call("1102017", "file_id", post);
        }
        openFromFollowFeed();
        phone.click("moods_more_rl");
        assertTrue(phone.waitFor("MoodsActivity", 3000));
        assertEquals("路人6", phone.text("attentionlist_item_name"));
        phone.click("attentionlist_item_img");
        assertTrue(phone.waitFor("OtherPeopleActivity", 3000));
        assertEquals("路人6", phone.text("personinfohead1_name"));
    }

    @Test
    public void thePhotoViewerPagesThePicturesAndLikes() {
        String post = poster.post("两张图", "1", "风景", 2);
        openFromFollowFeed();
        phone.click("issue_pic2");
        assertTrue(phone.waitFor("PhotoViewerActivity", 3000));
        assertEquals("2/2", phone.text("name"));
        phone.click("praise_ll");
        assertEquals("1", phone.text("praise_num"));
        assertTrue(phone.until(() -> "1".equals(server(post).optString("praised_num")), 3000));
    }

    @Test
    public void atSomeoneIFollow() {
        String post = poster.post("一张图");
        openFromFollowFeed();
        phone.click("item_comment_rl").click("iv_at_who");
        assertTrue(phone.waitFor("AtSelectorActivity", 3000));
        phone.click("小红");
        assertTrue(phone.waitFor("IssueDetailsActivity", 3000));
        assertEquals("@小红", phone.text("et_sendmessage"));
        phone.click("btn_send");
        assertTrue(phone.until(() -> "@小红".equals(comments(post).optJSONObject(0).optString("content")), 3000));
    }

    @Test
    public void theFeedsCommentButtonOpensThePostWithTheInputUp() {
        poster.post("一张图");
        me.call("1102030", "focus_client_nos", poster.clientNo);
        logIn(me);
        assertTrue(phone.until(() -> phone.shown("item_comment_rl"), 5000));
        phone.click("item_comment_rl");
        assertTrue(phone.waitFor("IssueDetailsActivity", 3000));
        assertTrue(phone.shown("et_sendmessage"));
        assertFalse(phone.shown("handle_bottom_bar"));
    }

    @Test
    public void followTheAuthor() {
        poster.post("看这里", "to_client_nos", me.clientNo, "to_client_nick_names", me.nick);
        openFromMention();
        assertEquals("关注", phone.text("blacklist_item_follow"));
        phone.click("blacklist_item_follow");
        assertEquals("已关注", phone.text("blacklist_item_follow"));
        assertTrue(phone.until(() -> poster.clientNo.equals(me.call("1102032").optJSONObject(0).optString("client_no")), 3000));
    }

    /** I follow the poster, log in and open the poster's post from the friends tab's follow feed. */
    private void openFromFollowFeed() {
        me.call("1102030", "focus_client_nos", poster.clientNo);
        logIn(me);
        assertTrue(phone.until(() -> phone.shown("issue_time"), 5000));
        phone.click("issue_time");
        assertTrue(phone.waitFor("IssueDetailsActivity", 3000));
    }

    /** I log in and open the post I was mentioned in from the message tab's mentions (by its file id). */
    private void openFromMention() {
        logIn(me);
        phone.click("消息").click("notification_at");
        assertTrue(phone.waitFor("MsgNotificationActivity", 3000));
        assertTrue(phone.until(() -> phone.shown("file_content"), 3000));
        phone.click("file_content");
        assertTrue(phone.waitFor("IssueDetailsActivity", 3000));
        assertTrue(phone.until(() -> phone.shown("intro"), 3000));
    }

    /** The text of the comment at row pos of the details list, scrolled into view. */
    private TextView row(int pos) {
        ExpandableListView list = (ExpandableListView) phone.view("detail_listview");
        list.setSelection(pos);
        phone.settle(100);
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        return (TextView) row.findViewById(R.id.comment_content);
    }

    /** The post as the backend has it now. */
    private JSONObject server(String post) {
        return poster.call("1102039", "file_id", post).optJSONObject(0);
    }

    private JSONArray comments(String post) {
        JSONArray list = server(post).optJSONArray("commentedList");
        return list == null ? new JSONArray() : list;
    }

    private JSONArray replies(String post) {
        JSONArray list = comments(post).optJSONObject(0).optJSONArray("commentedExtendList");
        return list == null ? new JSONArray() : list;
    }
}
