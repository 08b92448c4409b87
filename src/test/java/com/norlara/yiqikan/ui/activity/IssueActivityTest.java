package com.norlara.yiqikan.ui.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.harness.WebUser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Publishing a post from the centre button: pictures, a video, and the checks before sending.
 */
public class IssueActivityTest extends PhoneCase {

    @Test
    public void picturesWithATagAMentionAndAPlaceReachTheServerAndTheMentionedUser() throws Exception {
        WebUser friend = new WebUser(uniquePhone(), "小蓝");
        WebUser me = signedIn(friend);
        File a = phone.push(picture(Color.RED), "DCIM/Camera/a.png");
        File b = phone.push(picture(Color.BLUE), "Pictures/b.png");

        phone.click("indicator_issue_btn").click("local_photo");
        assertTrue(phone.waitFor("PickPicActivity", 3000));
        phone.item("pick_pic_gridview", 0).item("pick_pic_gridview", 1).click("pick_pic_ok");
        assertTrue(phone.waitFor("IssueActivity", 3000));
        phone.type("edit_text", "周末");
        phone.click("at_btn");
        assertTrue(phone.waitFor("AtSelectorActivity", 3000));
        phone.item("expandableListView", 1);
        phone.click("locate_ll");
        assertTrue(phone.waitFor("BaiduMapActivity", 3000));
        phone.gps(39.9163, 116.3972, "北京市", "北京市", "东城区", "景山前街", "故宫");
        assertTrue(phone.until(() -> phone.rows("listview") == 2, 3000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));   // the next scan, at a new place
        phone.gps(39.9087, 116.3975, "北京市", "北京市", "东城区", "长安街", "天安门");
        assertTrue(phone.until(() -> phone.text("addr_name", 1).equals("天安门"), 3000));
        assertEquals(2, phone.rows("listview"));
        phone.item("listview", 1);
        phone.click("tag_btn");
        assertTrue(phone.until(() -> phone.rows("tag_selector_listview") > 4, 3000));
        phone.item("tag_selector_listview", 2).click("issue_btn");
        phone.click("iusse_share_weixin_rl").click("issue_btn");
        assertTrue(phone.waitFor("MainActivity", 5000));

        assertEquals("发布成功", phone.toast());
        assertTrue(ShadowToast.showedToast("WEIXIN平台分享失败"));   // the share went to the stand-in
        JSONObject post = me.call("1102015", "client_no", me.clientNo).getJSONObject(0);
        assertEquals("0", post.getString("file_type"));
        assertEquals("周末@小蓝", post.getString("file_info"));
        assertEquals("旅行", post.getString("file_tagsinfo"));
        assertEquals(friend.clientNo, post.getString("to_client_nos"));
        assertEquals("北京市北京市东城区长安街天安门", post.getString("location"));
        String[] urls = post.getString("file_url").split("\\|");
        assertEquals(2, urls.length);
        assertArrayEquals(Files.readAllBytes(a.toPath()), WebUser.download(urls[0]));
        assertArrayEquals(Files.readAllBytes(b.toPath()), WebUser.download(urls[1]));
        JSONObject note = friend.call("1102029").getJSONObject(0);
        assertEquals("0", note.getString("note_type"));
        assertEquals(me.clientNo, note.getString("from_client_no"));
        assertEquals(post.getString("file_id"), note.getString("file_id"));
    }

    @Test
    public void aVideoFromTheGalleryGoesUpWithItsThumbnail() throws Exception {
        WebUser me = signedIn();
        File video = new File(Files.createTempDirectory("issue").toFile(), "v.mp4");
        Files.write(video.toPath(), "not a real video, the phone's decoder stand-in gives its frames".getBytes(UTF_8));
        File onPhone = phone.push(video, "DCIM/Camera/v.mp4");

        phone.click("indicator_issue_btn").click("local_video");
        assertEquals("video/*", phone.pending().getType());
        phone.reply(-1, "uri=" + phone.media(onPhone));
        assertEquals("传视频", phone.text("name"));
        assertNotNull(phone.view("video_pic"));
        phone.click("tag_btn");
        assertTrue(phone.until(() -> phone.rows("tag_selector_listview") > 4, 3000));
        phone.item("tag_selector_listview", 4).click("issue_btn").click("issue_btn");
        assertTrue(phone.waitFor("MainActivity", 5000));

        JSONObject post = me.call("1102015", "client_no", me.clientNo).getJSONObject(0);
        assertEquals("1", post.getString("file_type"));
        assertArrayEquals(Files.readAllBytes(onPhone.toPath()), WebUser.download(post.getString("file_url")));
        BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(WebUser.download(post.getString("review_url"))));
        assertEquals(80, thumbnail.getWidth());
        assertEquals(60, thumbnail.getHeight());
    }

    @Test
    public void withoutATagTooLongATextOrAPictureNothingIsSent() throws Exception {
        WebUser me = signedIn();
        phone.click("indicator_issue_btn").click("camera_btn");
        assertTrue(phone.waitFor("CameraOpenActivity", 3000));
        phone.click("camera_photo").reply(-1, "file=" + picture(Color.GREEN));
        assertTrue(phone.waitFor("IssueActivity", 3000));

        phone.click("issue_btn");
        assertNotNull(phone.view("选个标签，让大家更容易发现你"));

        phone.type("edit_text", "字".repeat(205));
        assertEquals("输入框字符数不超过200", phone.toast());
        assertEquals(200, ((EditText) phone.view("edit_text")).length());

        phone.click("delete_pic").click("tag_btn");
        assertTrue(phone.until(() -> phone.rows("tag_selector_listview") > 4, 3000));
        phone.item("tag_selector_listview", 1).click("issue_btn").click("issue_btn");
        assertEquals("请选择发布图片", phone.toast());
        assertEquals("IssueActivity", phone.activity().getClass().getSimpleName());
        phone.settle(500);
        assertEquals(0, me.call("1102015", "client_no", me.clientNo).length());
    }

    /** A new user, following these users, logged in on the main screen. */
    private WebUser signedIn(WebUser... followed) {
        WebUser me = new WebUser(uniquePhone(), "我");
        for (WebUser f : followed) me.call("1102030", "focus_client_nos", f.clientNo);
        logIn(me);
        return me;
    }

    /** A 64x48 PNG of one colour in a temporary file. */
    private static File picture(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, color.getRGB());
        File f = File.createTempFile("picture", ".png");
        ImageIO.write(image, "png", f);
        return f;
    }
}
