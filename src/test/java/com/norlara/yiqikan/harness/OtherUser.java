package com.norlara.yiqikan.harness;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Another user of the backend replacement, acting from their own phone over HTTP (not through the
 * app under test, and with no cookie store shared with it): logs in with an SMS code, sets a
 * nickname and sex, and publishes picture posts (1102011, multipart).
 */
public class OtherUser {
    private static final String URL = "http://127.0.0.1:" + Phone.BACKEND_PORT + "/servlet/json";
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /** A 1x1 PNG. */
    private static final byte[] PICTURE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYGAAAAAEAAH2FzhVAAAAAElFTkSuQmCC");

    public final String nick;
    public final String clientNo;

    /** Logs in (registering) with phone, then names themself; sex "1" man, "2" woman. */
    public OtherUser(String phone, String nick, String sex) {
        this.nick = nick;
        String code = field(form("funcNo", "1102000", "phone", phone), "vcode");
        clientNo = field(form("funcNo", "1102002", "acct_type", "104", "acct_value", phone, "password", code), "client_no");
        form("funcNo", "1102006", "client_no", clientNo, "nick_name", nick, "sex", sex);
    }

    /**
     * Publishes a post of that many pictures (0: a video with its thumbnail), with tag numbers and
     * names ("50|51", "眼镜|手机"); returns its file_id.
     */
    public String post(String info, String tags, String tagsInfo, int pictures) {
        String b = "----otheruser";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] kv = {"funcNo", "1102011", "client_no", clientNo, "file_type", pictures == 0 ? "1" : "0", "file_info", info,
                "file_tags", tags, "file_tagsinfo", tagsInfo};
        for (int i = 0; i < kv.length; i += 2) {
            body.writeBytes(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[i]
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + kv[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        String[] parts = pictures == 0 ? new String[] {"file0\"; filename=\"v.mp4", "file_review\"; filename=\"v.png"} : new String[pictures];
        for (int i = 0; i < pictures; i++) parts[i] = "file" + i + "\"; filename=\"p" + i + ".png";
        for (String part : parts) {
            body.writeBytes(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + part + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.writeBytes(PICTURE);
            body.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.writeBytes(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return field(send("multipart/form-data; boundary=" + b, body.toByteArray()), "file_id");
    }

    private static String form(String... kv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            s.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        return send("application/x-www-form-urlencoded", s.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String send(String type, byte[] body) {
        try {
            String reply = HTTP.send(HttpRequest.newBuilder(URI.create(URL)).header("Content-Type", type)
                    .POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
            if (!reply.contains("\"error_no\":\"0\"")) throw new IllegalStateException("backend: " + reply);
            return reply;
        } catch (java.io.IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
        if (!m.find()) throw new IllegalStateException("no " + name + " in " + json);
        return m.group(1);
    }
}
