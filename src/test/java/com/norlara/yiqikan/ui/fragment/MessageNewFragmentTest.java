package com.norlara.yiqikan.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.harness.WebUser;

import org.junit.Test;

/** The message tab: notification counts by type, the conversation list, the tab's badge. */
public class MessageNewFragmentTest extends PhoneCase {

    /** A header count: its text, "" when hidden. */
    private String count(int id) {
        TextView v = (TextView) phone.activity().findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    /** The message tab's badge, as shown. */
    private boolean badge(String num) {
        return phone.screen().contains("unread_msg_number TextView \"" + num + "\"");
    }

    @Test
    public void anotherUsersLikeRaisesTheLikeCountAndListsTheNotification() {
        WebUser me = new WebUser(uniquePhone(), "我");
        String post = me.post("海边");
        logIn(me);
        phone.item("main_viewpager", 2);
        assertTrue(phone.until(() -> phone.screen().contains("\"提到我的\""), 3000));
        assertEquals("", count(R.id.notification_praise_num));

        phone.settle(100);   // the phone's clock moves while the app runs: the like comes after the last count
        new WebUser(uniquePhone(), "小红").call("1102017", "file_id", post);
        phone.item("main_viewpager", 0).item("main_viewpager", 2);
        assertTrue(phone.until(() -> count(R.id.notification_praise_num).equals("1"), 3000));
        assertTrue(badge("1"));

        phone.click("notification_praise");
        assertTrue(phone.waitFor("MsgNotificationActivity", 3000));
        assertTrue(phone.until(() -> phone.screen().contains("\"小红\""), 3000));
        String screen = phone.screen();
        assertTrue(screen, screen.contains("\"喜欢\"") && screen.contains("\"赞了我的动态\"") && screen.contains("\"海边\""));

        phone.back();   // the type opened is cleared
        assertTrue(phone.until(() -> count(R.id.notification_praise_num).isEmpty() && !phone.screen().contains("unread_msg_number"), 3000));
    }

    @Test
    public void eachTypeCountsInItsRowOpensItsListAndAddsToTheBadge() {
        WebUser me = new WebUser(uniquePhone(), "我");
        String post = me.post("山顶"), post2 = me.post("湖边");
        WebUser other = new WebUser(uniquePhone(), "小明");
        other.call("1102030", "focus_client_nos", me.clientNo);                              // follow: 1
        other.call("1102017", "file_id", post);                                               // like: 2
        other.call("1102017", "file_id", post2);
        String comment = "";
        for (int i = 0; i < 3; i++) {                                                          // comment: 3
            comment = other.call("1102019", "file_id", post, "content", "好看").optJSONObject(0).optString("commented_id");
        }
        other.post("一起去", "to_client_nos", me.clientNo);                                   // @: a mention
        for (int i = 0; i < 3; i++) {                                                          // and 3 replies
            other.call("1102022", "commented_id", comment, "content", "对", "to_client_no", me.clientNo);
        }
        logIn(me);
        phone.item("main_viewpager", 2);
        assertTrue(phone.until(() -> badge("10"), 3000));

        String[][] rows = {{"notification_follow", "1", "关注我的"}, {"notification_praise", "2", "喜欢"},
                {"notification_comment", "3", "评论"}, {"notification_at", "4", "提到我的"}};
        int[] counts = {R.id.notification_follow_num, R.id.notification_praise_num, R.id.notification_comment_num, R.id.notification_at_num};
        for (int i = 0; i < rows.length; i++) {
            String[] row = rows[i];
            assertEquals(row[0], row[1], count(counts[i]));
            phone.click(row[0]);
            assertTrue(phone.waitFor("MsgNotificationActivity", 3000));
            assertTrue(row[0], phone.until(() -> phone.screen().contains("\"" + row[2] + "\"")
                    && phone.screen().contains("rows=" + row[1]), 3000));
            phone.back();
        }
    }

    @Test
    public void aSwipeDeletesTheConversation() {
        WebUser me = new WebUser(uniquePhone(), "我");
        WebUser other = new WebUser(uniquePhone(), "小明");
        logIn(me);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody("在吗"));
        message.setReceipt(other.clientNo);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
                throw new AssertionError(error);
            }

            public void onProgress(int progress, String status) {
            }
        });
        phone.item("main_viewpager", 2);
        assertTrue(phone.until(() -> phone.screen().contains("\"在吗\""), 3000));

        phone.swipe("list", 1);
        assertFalse(phone.screen().contains("\"在吗\""));
        assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(other.clientNo));
    }
}
