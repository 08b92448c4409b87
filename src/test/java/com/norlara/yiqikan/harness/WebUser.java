package com.norlara.yiqikan.harness;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the backend replacement acting over HTTP with its own login and session (another
 * phone), for what tests need done as some user outside the app: likes, follows, comments, posts.
 */
public class WebUser {
    private static final String URL = "http://127.0.0.1:" + Phone.BACKEND_PORT + "/servlet/json";
    // its own client, without the app's cookie store: the app's session and these stay apart
    private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    public final String phone;
    public final String nick;
    public final String password = "secret";
    public final String clientNo;
    private String cookie = "";

    /** Logs in (registering when new) with an SMS code, then sets nickname and login password. */
    public WebUser(String phone, String nick) {
        this.phone = phone;
        this.nick = nick;
        String code = call("1102000", "phone", phone).optJSONObject(0).optString("vcode");
        clientNo = call("1102002", "acct_type", "104", "acct_value", phone, "password", code).optJSONObject(0).optString("client_no");
        call("1102006", "nick_name", nick, "password", password);
    }

    /** Sends funcNo with these name, value pairs in this user's session; the results, or fails. */
    public JSONArray call(String funcNo, String... nameValues) {
        StringBuilder form = new StringBuilder("funcNo=" + funcNo);
        for (int i = 0; i < nameValues.length; i += 2) {
            form.append('&').append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
        }
        return send("application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Publishes a post of one picture with this text (and name, value pairs, e.g. to_client_nos); its file_id. */
    public String post(String info, String... nameValues) {
        return publish(1, info, nameValues);
    }

    /**
     * Publishes a post of that many pictures (0: a video with its thumbnail), with tag numbers and
     * names ("50|51", "眼镜|手机"); its file_id.
     */
    public String post(String info, String tags, String tagsInfo, int pictures) {
        return publish(pictures, info, "file_tags", tags, "file_tagsinfo", tagsInfo);
    }

    private String publish(int pictures, String info, String... nameValues) {
        try {
            String b = "----webuser";
            StringBuilder head = new StringBuilder();
            List<String> fields = new ArrayList<>(List.of("funcNo", "1102011", "file_type", pictures == 0 ? "1" : "0", "file_info", info));
            fields.addAll(Arrays.asList(nameValues));
            for (int i = 0; i < fields.size(); i += 2) {
                head.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(fields.get(i))
                        .append("\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(fields.get(i + 1)).append("\r\n");
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(head.toString().getBytes(StandardCharsets.UTF_8));
            List<String> files = new ArrayList<>();
            if (pictures == 0) files.addAll(List.of("file0\"; filename=\"v.mp4", "file_review\"; filename=\"v.png"));
            for (int i = 0; i < pictures; i++) files.add("file" + i + "\"; filename=\"p" + i + ".png");
            for (String file : files) {
                body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + file + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", body);
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
            return send("multipart/form-data; boundary=" + b, body.toByteArray()).optJSONObject(0).optString("file_id");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A file the backend serves (a post's picture or video) as any client gets it. */
    public static byte[] download(String url) {
        try {
            return HTTP.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONArray send(String type, byte[] body) {
        try {
            HttpRequest.Builder q = HttpRequest.newBuilder(URI.create(URL)).header("Content-Type", type)
                    .POST(HttpRequest.BodyPublishers.ofByteArray(body));
            if (!cookie.isEmpty()) q.header("Cookie", cookie);
            HttpResponse<String> r = HTTP.send(q.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            r.headers().firstValue("Set-Cookie").ifPresent(c -> cookie = c.split(";")[0]);
            JSONObject reply = new JSONObject(r.body());
            if (!"0".equals(reply.optString("error_no"))) throw new IllegalStateException(reply.optString("error_info"));
            return reply.getJSONArray("results");
        } catch (IOException | InterruptedException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
