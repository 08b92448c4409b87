package com.norlara.yiqikan.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.harness.WebUser;
import com.norlara.yiqikan.ui.fragment.FeedCase;

import org.junit.Test;

/** The rows of the feeds (here the follow feed): what they show and where their taps go. */
public class IssueAdapterTest extends FeedCase {

    /** Follows each from their post in the hot feed, then pulls the follow feed down: their posts. */
    private void follow(int posts, WebUser... users) {
        phone.item("pager", 1);
        for (WebUser u : users) rowOf(u).findViewById(R.id.add_friends).performClick();
        phone.item("pager", 0).pull("pull_refresh_view", true);
        assertTrue(phone.until(() -> posts() == posts, 3000));
    }

    /** A finger's tap in the middle of the view (down and up), as the screen delivers it. */
    private void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t + 50, action, x, y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        phone.settle(300);
    }

    @Test
    public void aPostShowsItsAuthorsSex() {
        WebUser man = otherUser("1"), woman = otherUser("2");
        man.post("他", "21", "电影", 1);
        woman.post("她", "21", "电影", 1);
        startLoggedIn();
        follow(2, man, woman);
        ImageView manSign = (ImageView) rowOf(man).findViewById(R.id.sex);
        assertEquals(R.mipmap.sex_man, shadowOf(manSign.getDrawable()).getCreatedFromResId());
        ImageView womanSign = (ImageView) rowOf(woman).findViewById(R.id.sex);
        assertEquals(R.mipmap.sex_woman, shadowOf(womanSign.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPostGetsTheRowOfItsPicturesOrVideo() {
        WebUser poster = otherUser("1");
        String[] posts = new String[7];
        for (int n = 0; n <= 6; n++) posts[n] = poster.post("图" + n, "52", "相机", n);
        startLoggedIn();
        follow(7, poster);
        int[] pictures = {R.id.issue_pic1, R.id.issue_pic2, R.id.issue_pic3, R.id.issue_pic4, R.id.issue_pic5, R.id.issue_pic6};
        for (int n = 1; n <= 6; n++) {
            String id = posts[n];
            View row = rowWhere(post -> post.getFileId().equals(id));
            for (int i = 0; i < pictures.length; i++) assertEquals(i < n, row.findViewById(pictures[i]) != null);
            assertEquals(null, row.findViewById(R.id.panel_video));
        }
        View video = rowWhere(post -> post.getFileId().equals(posts[0]));
        assertTrue(video.findViewById(R.id.issue_pic1).isShown());
        video.findViewById(R.id.panel_video).performClick();
        assertTrue(phone.waitFor("IssueDetailsActivity", 3000));
    }

    @Test
    public void aRowsTapsOpenTheirScreens() {
        WebUser poster = otherUser("2");
        poster.post("看风景", "31|32", "风景|人像", 2);
        startLoggedIn();
        follow(1, poster);

        touch(phone.view("intro"));
        assertTrue(phone.waitFor("IssueDetailsActivity", 3000));
        phone.back();
        phone.click("item_comment_rl");
        assertTrue(phone.waitFor("IssueDetailsActivity", 3000));
        assertTrue(phone.activity().getIntent().getBooleanExtra("pop_up_input", false));
        phone.back();
        phone.click("tag2_tv");
        assertTrue(phone.waitFor("TagActivity", 3000));
        assertEquals("#人像", phone.text("name"));
        phone.back();
        phone.click("avatar");
        assertTrue(phone.waitFor("UserHomeActivity", 3000));
        phone.back();
        phone.click("issue_pic2");
        assertTrue(phone.waitFor("PhotoViewerActivity", 3000));
        assertEquals(1, phone.activity().getIntent().getIntExtra("PHOTO_INDEX", -1));
        phone.back();
        phone.click("item_share_rl");
        assertTrue(phone.view("share_weixin_rl").isShown());
        phone.back();

        phone.click("item_moods_rl");
        assertEquals("1", phone.text("moods_number"));
        phone.pull("pull_refresh_view", true);
        assertTrue(phone.until(() -> ((ViewGroup) phone.view("ll_parise_container")).getChildCount() == 1, 3000));
        ((ViewGroup) phone.view("ll_parise_container")).getChildAt(0).performClick();
        assertTrue(phone.waitFor("OtherPeopleActivity", 3000));
    }
}
