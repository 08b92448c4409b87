package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norlara.yiqikan.harness.Phone;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * A user of the backend replacement acting over HTTP, as another phone would: registers with an
 * SMS code, sets a nickname and password, publishes, follows and likes. The tests' users log in
 * through the app with {@link #logIn}.
 */
public class OtherUser {
    private static final String API = "http://127.0.0.1:" + Phone.BACKEND_PORT + "/servlet/json";
    public static final String PASSWORD = "secret1";

    public final String phone, nick, clientNo;

    private OtherUser(String phone, String nick, String clientNo) {
        this.phone = phone;
        this.nick = nick;
        this.clientNo = clientNo;
    }

    /** A new account on that phone with the nickname and {@link #PASSWORD}. */
    public static OtherUser register(String phone, String nick) {
        String code = (String) call("funcNo", "1102000", "phone", phone).get(0).get("vcode");
        String no = (String) call("funcNo", "1102002", "acct_type", "104", "acct_value", phone, "password", code).get(0).get("client_no");
        call("funcNo", "1102006", "client_no", no, "nick_name", nick, "password", PASSWORD);
        return new OtherUser(phone, nick, no);
    }

    /** Publishes a one-picture post; returns its file id. */
    public String publish(String info) {
        return (String) multipart(List.of("funcNo", "1102011", "client_no", clientNo, "file_type", "0", "file_info", info)).get(0).get("file_id");
    }

    public void follow(OtherUser who) {
        call("funcNo", "1102030", "client_no", clientNo, "focus_client_nos", who.clientNo);
    }

    public void like(String fileId) {
        call("funcNo", "1102017", "client_no", clientNo, "file_id", fileId);
    }

    /** Logs this user in through the app from its start (guide, password login) to the main screen. */
    public void logIn(Phone p) {
        p.start();
        assertTrue(p.waitFor("GuideActivity", 6000));
        p.click("guide_login_btn").type("login_phone_edit", phone).type("login_password_edit", PASSWORD).click("login_btn");
        assertTrue(p.waitFor("MainActivity", 6000));
    }

    /** One form-encoded call: key, value, key, value... */
    public static List<Map<String, Object>> call(String... kv) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        return send("application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A multipart call with the fields and one picture as "file0". */
    private static List<Map<String, Object>> multipart(List<String> kv) {
        String b = "----otheruser";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < kv.size(); i += 2) {
                body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv.get(i) + "\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + kv.get(i + 1) + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file0\"; filename=\"p.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png")));
            body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return send("multipart/form-data; boundary=" + b, body.toByteArray());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> send(String type, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(API).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream o = c.getOutputStream()) {
                o.write(body);
            }
            Map<String, Object> reply = new ObjectMapper().readValue(c.getInputStream(), Map.class);
            assertEquals(String.valueOf(reply.get("error_info")), "0", reply.get("error_no"));
            return (List<Map<String, Object>>) reply.get("results");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finger drag of dy pixels down (up when negative) over the middle of a view, held still before the release. */
    public static void drag(Phone p, View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f - dy / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30L * i, MotionEvent.ACTION_MOVE, x, y + dy * Math.min(i, 10) / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 630, MotionEvent.ACTION_UP, x, y + dy, 0));
        p.settle(800);
    }

    /** The text of the shown view with that id. */
    public static String text(Phone p, String id) {
        return ((TextView) p.view(id)).getText().toString();
    }
}
