package com.norlara.yiqikan.ui.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.harness.Phone;
import com.norlara.yiqikan.harness.PhoneCase;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Publishing a post from the centre button: pictures, a video, and the checks before sending.
 */
public class IssueActivityTest extends PhoneCase {

    @Test
    public void picturesWithATagAMentionAndAPlaceReachTheServerAndTheMentionedUser() throws Exception {
        String friend = newUser("小蓝");
        String me = registerAndFollow(friend);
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
        assertTrue(phone.until(() -> rows("listview") == 2, 3000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));   // the next scan, at a new place
        phone.gps(39.9087, 116.3975, "北京市", "北京市", "东城区", "长安街", "天安门");
        assertTrue(phone.until(() -> ((TextView) phone.view("addr_name", 1)).getText().toString().equals("天安门"), 3000));
        assertEquals(2, rows("listview"));
        phone.item("listview", 1);
        phone.click("tag_btn");
        assertTrue(phone.until(() -> rows("tag_selector_listview") > 4, 3000));
        phone.item("tag_selector_listview", 2).click("issue_btn");
        phone.click("iusse_share_weixin_rl").click("issue_btn");
        assertTrue(phone.waitFor("MainActivity", 5000));

        assertEquals("发布成功", phone.toast());
        assertTrue(ShadowToast.showedToast("WEIXIN平台分享失败"));   // the share went to the stand-in
        JSONObject post = api("funcNo", "1102015", "client_no", me).getJSONArray("results").getJSONObject(0);
        assertEquals("0", post.getString("file_type"));
        assertEquals("周末@小蓝", post.getString("file_info"));
        assertEquals("旅行", post.getString("file_tagsinfo"));
        assertEquals(friend, post.getString("to_client_nos"));
        assertEquals("北京市北京市东城区长安街天安门", post.getString("location"));
        String[] urls = post.getString("file_url").split("\\|");
        assertEquals(2, urls.length);
        assertArrayEquals(Files.readAllBytes(a.toPath()), fetch(urls[0]));
        assertArrayEquals(Files.readAllBytes(b.toPath()), fetch(urls[1]));
        JSONObject note = api("funcNo", "1102029", "client_no", friend).getJSONArray("results").getJSONObject(0);
        assertEquals("0", note.getString("note_type"));
        assertEquals(me, note.getString("from_client_no"));
        assertEquals(post.getString("file_id"), note.getString("file_id"));
    }

    @Test
    public void aVideoFromTheGalleryGoesUpWithItsThumbnail() throws Exception {
        String me = registerAndFollow(null);
        File video = new File(Files.createTempDirectory("issue").toFile(), "v.mp4");
        Files.write(video.toPath(), "not a real video, the phone's decoder stand-in gives its frames".getBytes(UTF_8));
        File onPhone = phone.push(video, "DCIM/Camera/v.mp4");

        phone.click("indicator_issue_btn").click("local_video");
        assertEquals("video/*", phone.pending().getType());
        phone.reply(-1, "uri=" + phone.media(onPhone));
        assertEquals("传视频", ((TextView) phone.view("name")).getText().toString());
        assertNotNull(phone.view("video_pic"));
        phone.click("tag_btn");
        assertTrue(phone.until(() -> rows("tag_selector_listview") > 4, 3000));
        phone.item("tag_selector_listview", 4).click("issue_btn").click("issue_btn");
        assertTrue(phone.waitFor("MainActivity", 5000));

        JSONObject post = api("funcNo", "1102015", "client_no", me).getJSONArray("results").getJSONObject(0);
        assertEquals("1", post.getString("file_type"));
        assertArrayEquals(Files.readAllBytes(onPhone.toPath()), fetch(post.getString("file_url")));
        BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(fetch(post.getString("review_url"))));
        assertEquals(80, thumbnail.getWidth());
        assertEquals(60, thumbnail.getHeight());
    }

    @Test
    public void withoutATagTooLongATextOrAPictureNothingIsSent() throws Exception {
        String me = registerAndFollow(null);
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
        assertTrue(phone.until(() -> rows("tag_selector_listview") > 4, 3000));
        phone.item("tag_selector_listview", 1).click("issue_btn").click("issue_btn");
        assertEquals("请选择发布图片", phone.toast());
        assertEquals("IssueActivity", phone.activity().getClass().getSimpleName());
        phone.settle(500);
        assertEquals(0, api("funcNo", "1102015", "client_no", me).getJSONArray("results").length());
    }

    private int rows(String list) {
        return ((ListView) phone.view(list)).getCount();
    }

    /**
     * Registers a user in the app, lets it follow the given client (when not null) and starts the
     * app again, which logs in with the token and loads the follow list; the user's client_no.
     */
    private String registerAndFollow(String followed) throws Exception {
        phone.start();
        assertTrue(phone.waitFor("GuideActivity", 5000));
        phone.click("guide_register_btn").type("phone_edit", uniquePhone()).click("ticket_btn");
        assertTrue(phone.until(() -> phone.view("login_btn").isEnabled(), 5000));
        phone.click("login_btn");
        assertTrue(phone.waitFor("ImproveBasicActivity", 5000));
        String me = ServerDataManager.getInstance(phone.activity()).getUserInfoBean().getClientNo();
        if (followed != null) api("funcNo", "1102030", "client_no", me, "focus_client_nos", followed);
        phone.restart();
        assertTrue(phone.waitFor("MainActivity", 5000));
        return me;
    }

    /** A user made on the server alone (SMS code, login, nickname); its client_no. */
    private static String newUser(String nick) throws Exception {
        String phoneNo = uniquePhone();
        String code = api("funcNo", "1102000", "phone", phoneNo).getJSONArray("results").getJSONObject(0).getString("vcode");
        JSONArray user = api("funcNo", "1102002", "acct_type", "104", "acct_value", phoneNo, "password", code).getJSONArray("results");
        String clientNo = user.getJSONObject(0).getString("client_no");
        api("funcNo", "1102006", "client_no", clientNo, "nick_name", nick);
        return clientNo;
    }

    private static JSONObject api(String... params) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Phone.BACKEND_PORT + "/servlet/json").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(UTF_8));
        JSONObject reply = new JSONObject(new String(read(c), UTF_8));
        assertEquals(reply.optString("error_info"), "0", reply.getString("error_no"));
        return reply;
    }

    private static byte[] fetch(String url) throws IOException {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static byte[] read(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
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
