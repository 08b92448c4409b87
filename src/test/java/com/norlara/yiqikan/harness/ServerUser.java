package com.norlara.yiqikan.harness;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.awt.Graphics;
import javax.imageio.ImageIO;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Another user of the backend, acting over HTTP as another phone would (its own login and
 * session): it registers with an SMS code, sets its nickname and the password "secret" (so the
 * app can log in as it too), publishes posts (multipart 1102011) and calls any other funcNo.
 */
public class ServerUser {
    private static final String URL = "http://127.0.0.1:" + Phone.BACKEND_PORT + "/servlet/json";
    public static final String PASSWORD = "secret";
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    public final String phone, nick, clientNo;
    private String cookie = "";

    private ServerUser(String phone, String nick) {
        this.phone = phone;
        this.nick = nick;
        String code = call("funcNo", "1102000", "phone", phone).path("results").path(0).path("vcode").getTextValue();
        clientNo = call("funcNo", "1102002", "acct_type", "104", "acct_value", phone, "password", code)
                .path("results").path(0).path("client_no").getTextValue();
        call("funcNo", "1102006", "nick_name", nick, "password", PASSWORD);
    }

    /** A new user of the backend with this phone and nickname, logged in. */
    public static ServerUser register(String phone, String nick) {
        return new ServerUser(phone, nick);
    }

    /** Starts the app on the phone and logs in as this user through the guide's login screen. */
    public void logIn(Phone device) {
        device.start();
        if (!device.waitFor("GuideActivity", 5000)) throw new IllegalStateException("no guide");
        device.click("guide_login_btn").type("login_phone_edit", phone).type("login_password_edit", PASSWORD).click("login_btn");
        if (!device.waitFor("MainActivity", 5000)) throw new IllegalStateException("no login: " + device.screen());
    }

    /** Calls a funcNo with form params (key, value, ...) in this user's session; fails unless error_no is 0. */
    public JsonNode call(String... kv) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        return send("application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Publishes a post of pictures (one solid colour each) with its text and tags ("id|id", "name|name"); returns its file id. */
    public String post(String info, String tagIds, String tagNames, int pictures, String... more) throws IOException {
        String boundary = "----serveruser" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] fields = {"funcNo", "1102011", "file_type", "0", "file_extension", "png", "file_info", info,
                "file_tags", tagIds, "file_tagsinfo", tagNames};
        for (String[] kv : new String[][]{fields, more}) {
            for (int i = 0; i < kv.length; i += 2) {
                part(body, boundary, "name=\"" + kv[i] + "\"", kv[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        for (int i = 0; i < pictures; i++) {
            BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(Color.getHSBColor(i / 6f, 0.7f, 0.8f));
            g.fillRect(0, 0, 40, 30);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            part(body, boundary, "name=\"file" + i + "\"; filename=\"p" + i + ".png\"\r\nContent-Type: image/png", png.toByteArray());
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return send("multipart/form-data; boundary=" + boundary, body.toByteArray())
                .path("results").path(0).path("file_id").getTextValue();
    }

    /** The post as the backend has it now (1102039). */
    public JsonNode fetchPost(String fileId) {
        return call("funcNo", "1102039", "file_id", fileId).path("results").path(0);
    }

    private static void part(ByteArrayOutputStream body, String boundary, String disposition, byte[] content) throws IOException {
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    /** Over its own HTTP client: the JVM's default cookie store is the app's (the thinkive stand-in's). */
    private JsonNode send(String type, byte[] body) {
        try {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(URL)).header("Content-Type", type)
                    .POST(HttpRequest.BodyPublishers.ofByteArray(body));
            if (!cookie.isEmpty()) request.header("Cookie", cookie);
            HttpResponse<byte[]> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
            cookie = response.headers().firstValue("Set-Cookie").map(c -> c.split(";")[0]).orElse(cookie);
            JsonNode reply = new ObjectMapper().readTree(new String(response.body(), StandardCharsets.UTF_8));
            if (!"0".equals(reply.path("error_no").getTextValue())) throw new IllegalStateException(reply.toString());
            return reply;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("backend call failed", e);
        }
    }
}
