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
import com.norlara.yiqikan.harness.ServerUser;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Reading a post: likes, comments and replies, the face panel, the likers, the photo viewer, the
 * author, and the ways in (the follow feed, its comment button, a mention by file id). The posts
 * are made by another user over HTTP; I follow that user or am mentioned by them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IssueDetailsActivityTest extends PhoneCase {
    private ServerUser poster, me;

    @Before
    public void users() {
        poster = ServerUser.register(uniquePhone(), "小红");
        me = ServerUser.register(uniquePhone(), "小明");
    }

    @Test
    public void likeThenUnlike() throws Exception {
        String post = poster.post("一张图", "1", "风景", 1);
        openFromFollowFeed();
        phone.click("item_moods_rl");
        assertEquals("1", text("moods_number"));
        assertTrue(phone.until(() -> "1".equals(server(post).path("praised_num").getTextValue()), 3000));
        phone.click("item_moods_rl");
        assertEquals("0", text("moods_number"));
        assertTrue(phone.until(() -> "0".equals(server(post).path("praised_num").getTextValue()), 3000));
    }

    @Test
    public void theFirstCommentOnAPostShowsAndCanBeDeleted() throws Exception {
        String post = poster.post("一张图", "1", "风景", 1);
        openFromFollowFeed();
        phone.click("item_comment_rl").type("et_sendmessage", "沙发").click("btn_send");
        assertTrue(phone.until(() -> rows() == 2, 3000));
        assertEquals("沙发", row(1).getText().toString());
        assertEquals("沙发", server(post).path("commentedList").path(0).path("content").getTextValue());

        phone.item("detail_listview", 1).click("dialog_delete");
        assertEquals(1, rows());
        assertTrue(phone.until(() -> server(post).path("commentedList").size() == 0, 3000));
    }

    @Test
    public void replyToACommentThenDeleteTheReply() throws Exception {
        String post = poster.post("看这里", "1", "风景", 1, "to_client_nos", me.clientNo, "to_client_nick_names", me.nick);
        poster.call("funcNo", "1102019", "file_id", post, "content", "我先说一句");
        openFromMention();
        phone.item("detail_listview", 1).click("dialog_reply");
        assertEquals("回复小红:", text("et_sendmessage"));
        phone.type("et_sendmessage", "回复小红:谢谢").click("btn_send");
        assertTrue(phone.until(() -> replies(post).size() == 1, 3000));
        assertEquals("回复小红:谢谢", row(2).getText().toString());

        phone.item("detail_listview", 2).click("dialog_delete");
        assertEquals(2, rows());
        assertTrue(phone.until(() -> replies(post).size() == 0, 3000));
    }

    @Test
    public void aFaceFromThePanelIsSentAsItsCodeAndShownAsItsImage() throws Exception {
        String post = poster.post("一张图", "1", "风景", 1);
        openFromFollowFeed();
        phone.click("item_comment_rl").click("iv_emoticons_normal").item("face_grid", 0).click("btn_send");
        assertTrue(phone.until(() -> "[微笑]".equals(server(post).path("commentedList").path(0).path("content").getTextValue()), 3000));
        assertTrue(phone.until(() -> rows() == 2, 3000));
        CharSequence shownText = row(1).getText();
        ImageSpan[] faces = ((Spanned) shownText).getSpans(0, shownText.length(), ImageSpan.class);
        assertEquals(1, faces.length);
        assertEquals("[微笑]", faces[0].getSource());
    }

    @Test
    public void theLikersListOpensALikersPage() throws Exception {
        String post = poster.post("一张图", "1", "风景", 1);
        for (int i = 1; i <= 6; i++) {
            ServerUser.register(uniquePhone(), "路人" + i).call("funcNo", "1102017", "file_id", post);
        }
        openFromFollowFeed();
        phone.click("moods_more_rl");
        assertTrue(phone.waitFor("MoodsActivity", 3000));
        assertEquals("路人6", text("attentionlist_item_name"));
        phone.click("attentionlist_item_img");
        assertTrue(phone.waitFor("OtherPeopleActivity", 3000));
        assertEquals("路人6", text("personinfohead1_name"));
    }

    @Test
    public void thePhotoViewerPagesThePicturesAndLikes() throws Exception {
        String post = poster.post("两张图", "1", "风景", 2);
        openFromFollowFeed();
        phone.click("issue_pic2");
        assertTrue(phone.waitFor("PhotoViewerActivity", 3000));
        assertEquals("2/2", text("name"));
        phone.click("praise_ll");
        assertEquals("1", text("praise_num"));
        assertTrue(phone.until(() -> "1".equals(server(post).path("praised_num").getTextValue()), 3000));
    }

    @Test
    public void atSomeoneIFollow() throws Exception {
        String post = poster.post("一张图", "1", "风景", 1);
        openFromFollowFeed();
        phone.click("item_comment_rl").click("iv_at_who");
        assertTrue(phone.waitFor("AtSelectorActivity", 3000));
        phone.click("小红");
        assertTrue(phone.waitFor("IssueDetailsActivity", 3000));
        assertEquals("@小红", text("et_sendmessage"));
        phone.click("btn_send");
        assertTrue(phone.until(() -> "@小红".equals(server(post).path("commentedList").path(0).path("content").getTextValue()), 3000));
    }

    @Test
    public void theFeedsCommentButtonOpensThePostWithTheInputUp() throws Exception {
        poster.post("一张图", "1", "风景", 1);
        me.call("funcNo", "1102030", "focus_client_nos", poster.clientNo);
        me.logIn(phone);
        assertTrue(phone.until(() -> shown("item_comment_rl"), 5000));
        phone.click("item_comment_rl");
        assertTrue(phone.waitFor("IssueDetailsActivity", 3000));
        assertTrue(shown("et_sendmessage"));
        assertFalse(shown("handle_bottom_bar"));
    }

    @Test
    public void followTheAuthor() throws Exception {
        poster.post("看这里", "1", "风景", 1, "to_client_nos", me.clientNo, "to_client_nick_names", me.nick);
        openFromMention();
        assertEquals("关注", text("blacklist_item_follow"));
        phone.click("blacklist_item_follow");
        assertEquals("已关注", text("blacklist_item_follow"));
        assertTrue(phone.until(() -> me.call("funcNo", "1102032").path("results").path(0).path("client_no")
                .getTextValue().equals(poster.clientNo), 3000));
    }

    /** I follow the poster, log in and open the poster's post from the friends tab's follow feed. */
    private void openFromFollowFeed() {
        me.call("funcNo", "1102030", "focus_client_nos", poster.clientNo);
        me.logIn(phone);
        assertTrue(phone.screen(), phone.until(() -> shown("issue_time"), 5000));
        phone.click("issue_time");
        assertTrue(phone.screen(), phone.waitFor("IssueDetailsActivity", 3000));
    }

    /** I log in and open the post I was mentioned in from the message tab's mentions. */
    private void openFromMention() {
        me.logIn(phone);
        phone.click("消息").click("notification_at");
        assertTrue(phone.waitFor("MsgNotificationActivity", 3000));
        assertTrue(phone.screen(), phone.until(() -> shown("file_content"), 3000));
        phone.click("file_content");
        assertTrue(phone.waitFor("IssueDetailsActivity", 3000));
        assertTrue(phone.until(() -> shown("intro"), 3000));
    }

    private boolean shown(String id) {
        try {
            phone.view(id);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private String text(String id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    /** The rows of the details list: the post, then each comment followed by its replies. */
    private int rows() {
        return ((ExpandableListView) phone.view("detail_listview")).getCount();
    }

    /** The text of the comment at row pos of the details list, scrolled into view. */
    private TextView row(int pos) {
        ExpandableListView list = (ExpandableListView) phone.view("detail_listview");
        list.setSelection(pos);
        phone.settle(100);
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        return (TextView) row.findViewById(R.id.comment_content);
    }

    private JsonNode server(String post) {
        return poster.fetchPost(post);
    }

    private JsonNode replies(String post) {
        return server(post).path("commentedList").path(0).path("commentedExtendList");
    }
}
