package com.norlara.yiqikan.glass.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.norlara.yiqikan.harness.PhoneCase;

import glasses.Glasses;
import glasses.GlassesFiles;
import glasses.GlassesState;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

/** Posting from the glasses: the chosen photo comes from the glasses, then goes to the server. */
public class IssueGlassPhotoActivityTest extends PhoneCase {

    @Test
    public void aPostMadeFromAGlassesPhotoReachesTheServer() throws Exception {
        GlassesState glasses = Glasses.get().state();
        glasses.wifiOn = true;
        glasses.wifiSsid = "HomeWifi";
        phone.bt(true).wifi("HomeWifi", "192.168.1.100").start();
        assertTrue(phone.waitFor("GuideActivity", 5000));
        phone.click("guide_register_btn").type("phone_edit", uniquePhone()).click("ticket_btn");
        assertTrue(phone.until(() -> phone.view("login_btn").isEnabled(), 5000));
        phone.click("login_btn");
        assertTrue(phone.waitFor("ImproveBasicActivity", 5000));
        phone.restart();
        assertTrue(phone.waitFor("MainActivity", 5000));
        DefaultSyncManager.getDefault().setLockedAddress(Glasses.ADDRESS);   // bound before

        phone.click("indicator_issue_btn").click("glass_btn");
        assertTrue(phone.waitFor("IssueGlassPhotoActivity", 5000));
        assertTrue(phone.until(() -> ((GridView) phone.view("gridview")).getCount() == 2, 5000));
        phone.click("images", 0).click("rightLayout");
        assertTrue(phone.waitFor("IssueActivity", 5000));
        String text = "from my glasses " + System.nanoTime();
        phone.type("edit_text", text);
        phone.click("tag_btn").item("tag_selector_listview", 1).click("issue_btn");
        phone.click("issue_btn");
        assertTrue(phone.waitFor("MainActivity", 5000));
        assertEquals("发布成功", phone.toast());

        String backend = "http://127.0.0.1:" + System.getProperty("harness.backend") + "/servlet/json";
        Map<?, ?> post = null;
        for (Object p : (List<?>) json(backend + "?funcNo=1102015&queryMode=1").get("results")) {
            if (text.equals(((Map<?, ?>) p).get("file_info"))) post = (Map<?, ?>) p;
        }
        assertArrayEquals(GlassesFiles.file(glasses, "photos", glasses.photos.get(0)), bytes((String) post.get("file_url")));
    }

    private static Map<?, ?> json(String url) throws Exception {
        return new ObjectMapper().readValue(bytes(url), Map.class);
    }

    private static byte[] bytes(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
