package com.norlara.yiqikan.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.harness.WebUser;

import java.time.Duration;

import org.junit.Test;

/** The friends tab's follow feed. */
public class FollowFragmentTest extends FeedCase {

    @Test
    public void showsAFollowedUsersPostAndTheBadgeCountsANewOne() {
        WebUser friend = otherUser("1");
        friend.post("第一条", "1", "美食", 1);
        startLoggedIn();
        phone.click("add_friends");
        assertTrue(phone.waitFor("GuideAttentionActivity", 3000));
        phone.back();
        phone.item("pager", 1);
        rowOf(friend).findViewById(R.id.add_friends).performClick();
        phone.item("pager", 0);
        phone.pull("pull_refresh_view", true);
        assertTrue(phone.until(() -> posts() == 1, 3000));
        assertEquals(friend.nick, phone.text("username"));

        friend.post("第二条", "1", "美食", 2);
        TextView badge = (TextView) phone.activity().findViewById(R.id.follow_notification_num);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(phone.until(badge::isShown, 3000));
        assertEquals("1条新动态", badge.getText().toString());

        phone.pull("pull_refresh_view", true);
        assertTrue(phone.until(() -> posts() == 2, 3000));
        assertEquals(View.GONE, badge.getVisibility());
    }
}
