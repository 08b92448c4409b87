package com.norlara.yiqikan.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.norlara.yiqikan.harness.WebUser;
import com.norlara.yiqikan.ui.adapter.IssueAdapter;

import java.util.Arrays;

import org.junit.Test;

/** The discover tab: hot tags with their latest posts. */
public class Discover3FragmentTest extends FeedCase {

    /** How many hot tags the list shows (rows of the fragment's own adapter, not the header or footer). */
    private int tags() {
        RecyclerView.Adapter<?> list = ((RecyclerView) phone.view("discover_recycler_view")).getAdapter();
        int n = 0;
        for (int i = 0; i < list.getItemCount(); i++) if (list.getItemViewType(i) == 0) n++;
        return n;
    }

    @Test
    public void aHotTagOpensItsTagPageAndAPictureItsPost() {
        otherUser("2").post("山", "31|32", "风景|人像", 3);
        startLoggedIn();
        phone.item("main_viewpager", 1);
        assertTrue(phone.until(() -> tags() > 0, 3000));
        phone.click("discover_header_hot_issue");
        assertTrue(phone.waitFor("DiscoverNewHotActivity", 3000));
        phone.back().click("discover_recycler_item_image0");
        assertTrue(phone.waitFor("IssueDetailsActivity", 3000));
        assertTrue(phone.activity().getIntent().hasExtra("issueFileIDKey"));
        phone.back();
        String tag = phone.text("id_num");
        phone.item("discover_recycler_view", 1);
        assertTrue(phone.waitFor("TagActivity", 3000));
        assertEquals(tag, phone.text("name"));
        assertTrue(phone.until(() -> posts() > 0, 3000));
        String tags = ((IssueAdapter) feed().getAdapter()).getItem(0).getFileTagsInfo();
        assertTrue(Arrays.asList(("#" + tags.replace("|", "|#")).split("\\|")).contains(tag));
    }

    @Test
    public void aPostOpenedFromATagPictureShowsItsPhotosInTheViewer() {
        otherUser("1").post("两张图", "31", "风景", 2);
        startLoggedIn();
        phone.item("main_viewpager", 1);
        assertTrue(phone.until(() -> tags() > 0, 3000));
        phone.click("discover_recycler_item_image0");
        assertTrue(phone.waitFor("IssueDetailsActivity", 3000));
        assertTrue(phone.until(() -> phone.shown("issue_pic1"), 3000));
        phone.click("issue_pic1");
        assertTrue(phone.waitFor("PhotoViewerActivity", 3000));
        assertTrue(phone.text("name").startsWith("1/"));   // the first of the post's pictures
    }

    @Test
    public void loadingMoreAddsTagsUntilNoneAreLeft() {
        WebUser poster = otherUser("1");
        String[] names = {"美食", "旅行", "萌宠", "运动", "穿搭", "美妆"};
        String[] numbers = {"1", "2", "3", "4", "11", "12"};
        for (int i = 0; i < names.length; i++) poster.post("", numbers[i], names[i], 1);
        startLoggedIn();
        phone.item("main_viewpager", 1);
        assertTrue(phone.until(() -> tags() == 5, 3000));
        phone.pull("discover_recycler_view", false);
        assertTrue(phone.until(() -> tags() > 5, 3000));
        for (int i = 0; i < 4 && !"没有更多数据哦".equals(phone.toast()); i++) {
            int shown = tags();
            phone.pull("discover_recycler_view", false);
            phone.until(() -> tags() > shown || "没有更多数据哦".equals(phone.toast()), 3000);
        }
        assertEquals("没有更多数据哦", phone.toast());
    }
}
