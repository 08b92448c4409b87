package com.norlara.yiqikan.ui.activity;

import com.norlara.yiqikan.harness.Phone;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Another phone of a user, talking to the backend replacement with a session of its own: it makes
 * the users a test needs and changes their accounts as the user would elsewhere.
 */
final class OtherPhone {
    private String cookie;

    /** Sends funcNo with the key/value pairs; the first result row (empty when none); fails on an error. */
    Map<String, Object> call(String funcNo, String... kv) {
        List<Map<String, Object>> rows = rows(funcNo, kv);
        return rows.isEmpty() ? Map.of() : rows.get(0);
    }

    /** Sends funcNo with the key/value pairs; the result rows; fails on an error. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> rows(String funcNo, String... kv) {
        try {
            StringBuilder q = new StringBuilder("funcNo=" + funcNo);
            for (int i = 0; i < kv.length; i += 2) {
                q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Phone.BACKEND_PORT
                    + "/servlet/json?" + q).openConnection();
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            Map<String, Object> reply;
            try (InputStream in = c.getInputStream()) {
                reply = new ObjectMapper().readValue(in, Map.class);
            }
            String set = c.getHeaderField("Set-Cookie");
            if (set != null) cookie = set.split(";")[0];
            if (!"0".equals(reply.get("error_no"))) throw new IllegalStateException(funcNo + ": " + reply.get("error_info"));
            return (List<Map<String, Object>>) reply.get("results");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers the phone with an SMS code, then sets nickname and password; the user's client number. */
    String register(String phone, String nick, String password) {
        String code = (String) call("1102000", "phone", phone).get("vcode");
        String clientNo = (String) call("1102002", "acct_type", "104", "acct_value", phone, "password", code).get("client_no");
        call("1102006", "client_no", clientNo, "nick_name", nick, "sex", "1", "password", password);
        return clientNo;
    }

    /** Logs in with phone and password, as Login2Activity does: the user's row. */
    Map<String, Object> login(String phone, String password) {
        return call("1102002", "acct_type", "104", "acct_value", phone, "password", password, "isVitifyPassword", "1");
    }
}
