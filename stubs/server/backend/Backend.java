/*
 * Working replacement of the app's backend server: an HTTP server on 127.0.0.1 that answers every
 * funcNo the app sends (on /servlet/json or the bare path; params from the query string, a form,
 * multipart or JSON body), keeping its data in memory. Also serves uploaded files (/files/NAME),
 * the app's latest release (/upgrade; release(code, name) publishes another) and glasses system
 * update notes (/download/system/VERSION).
 * Run standalone: java -cp target/test-classes:$(cat target/cp.txt) backend.Backend [port]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final Store d;
    private final Accounts accounts;
    private final Posts posts;
    private final Social social;
    private volatile Map<String, Object> release; // the app's latest published release

    private Backend(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        d = new Store("http://127.0.0.1:" + server.getAddress().getPort(), Files.createTempDirectory("backend-files"));
        accounts = new Accounts(d);
        posts = new Posts(d);
        social = new Social(d);
        release(1, "1.0");
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server with fresh in-memory data on 127.0.0.1:port (0 picks a free port). */
    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (Exception e) {
            throw new IllegalStateException("backend: cannot start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Publishes release code/name of the app, with its notes and file, as the latest (/upgrade). */
    public void release(int code, String name) {
        release = Store.row("versionCode", code, "versionName", name, "url", d.fileUrl("app.apk"),
                "description", "一起看 " + name + "：分享照片和视频，关注好友，连接智能眼镜。");
    }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 32855);
        System.out.println("backend: listening on http://127.0.0.1:" + b.port() + "/servlet/json");
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (path.equals("/upgrade")) {
                send(ex, 200, "application/json;charset=UTF-8", JSON.writeValueAsBytes(release));
            } else if (path.startsWith("/download/system/")) {
                String version = path.substring("/download/system/".length()).replaceFirst("\\.txt$", "");
                send(ex, 200, "application/json;charset=UTF-8", JSON.writeValueAsBytes(Store.row("updateinfo",
                        "眼镜系统 " + version + " 更新说明：优化拍照和录像，提升连接稳定性，修复已知问题。")));
            } else if (path.equals("/servlet/json") || path.equals("/servlet/json/") || path.equals("/")) {
                api(ex);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex) throws IOException {
        Store.Req r = new Store.Req();
        parseForm(ex.getRequestURI().getRawQuery(), r);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        } else if (type.toLowerCase().contains("json") || text.startsWith("{")) {
            try {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) JSON.readValue(text, Map.class)).entrySet())
                    if (e.getValue() != null) r.p.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            } catch (IOException e) {
                System.out.println("backend: unreadable JSON body: " + e.getMessage());
            }
        } else {
            parseForm(text, r);
        }
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(cookies == null ? "" : cookies);
        if (m.find()) r.sid = m.group(1);

        Map<String, Object> reply;
        synchronized (d) {
            String funcNo = r.s("funcNo");
            try {
                List<Object> results = dispatch(funcNo, r);
                reply = Store.row("error_no", "0", "error_info", "", "results", results);
            } catch (Store.Fail f) {
                reply = Store.row("error_no", "-1", "error_info", f.getMessage(), "results", new ArrayList<>());
            }
            reply.put("time", List.of(Store.row("initQueryTime",
                    r.anchor != null ? r.anchor : Store.date(System.currentTimeMillis()))));
            Map<String, String> logged = new java.util.TreeMap<>(r.p);
            logged.replaceAll((k, v) -> k.equals("password") ? "***" : v);
            System.out.println("backend: " + funcNo + " " + logged + " -> " + reply.get("error_no") + " " + reply.get("error_info"));
        }
        if (r.newSid != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.newSid + "; Path=/; HttpOnly");
        send(ex, 200, "application/json;charset=UTF-8", JSON.writeValueAsBytes(reply));
    }

    private List<Object> dispatch(String funcNo, Store.Req r) {
        switch (funcNo) {
            // accounts
            case "1102000": return accounts.ticket(r);
            case "1102001": return accounts.checkTicket(r);
            case "1102002": return accounts.login(r);
            case "1000001": return accounts.logout(r);
            case "1102004": return accounts.bindInfo(r);
            case "1102005": return accounts.extraInfo(r);
            case "1102006": return accounts.modify(r);
            case "1102007": return accounts.bind(r);
            case "1102008": return accounts.unbind(r);
            case "1102009": return accounts.search(r);
            case "1102010": return accounts.avatar(r);
            case "1102053": return accounts.lostPassword(r);
            // posts, likes, comments
            case "1102011": return posts.publish(r);
            case "1102015": return posts.list(r);
            case "1102034": return posts.followedList(r);
            case "1102055": return posts.likedList(r);
            case "1102039": return posts.one(r);
            case "1102016": return posts.delete(r);
            case "1102027": return posts.view(r);
            case "1102017": return posts.like(r);
            case "1102018": return posts.unlike(r);
            case "1102019": return posts.comment(r);
            case "1102020": return posts.deleteComment(r);
            case "1102022": return posts.reply(r);
            case "1102023": return posts.deleteReply(r);
            // follows, blacklist, friends, notifications, tags, feedback
            case "1102030": return social.follow(r);
            case "1102031": return social.unfollow(r);
            case "1102032": return social.followingList(r);
            case "1102033": return social.followerList(r);
            case "1102035": return social.black(r);
            case "1102036": return social.unblack(r);
            case "1102037": return social.blackList(r);
            case "1102025": return social.friends(r);
            case "1102026": return social.recommended(r);
            case "1102029": return social.notifications(r);
            case "1102050": return social.deleteNotifications(r);
            case "1102051": return social.newFollowedPosts(r);
            case "1102052": return social.notificationCounts(r);
            case "1102013": return social.categories(r);
            case "1102014": return social.tags(r);
            case "1102054": return social.hotTags(r);
            case "1102038": return social.feedback(r);
            default: throw new Store.Fail("不支持的功能号：" + funcNo);
        }
    }

    private static void parseForm(String s, Store.Req r) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            r.p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Store.Req r) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(b, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, headEnd + 4, next);
            String name = headerParam(head, "name"), fileName = headerParam(head, "filename");
            if (name != null && fileName != null) {
                Store.Upload u = new Store.Upload();
                u.fileName = fileName;
                u.bytes = content;
                r.files.put(name, u);
            } else if (name != null) {
                Matcher cs = Pattern.compile("(?i)charset=\"?([\\w.-]+)").matcher(head);
                r.p.put(name, new String(content, cs.find() ? java.nio.charset.Charset.forName(cs.group(1)) : StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path f = d.dir.resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || !f.startsWith(d.dir) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "gif" -> "image/gif";
            case "mp4" -> "video/mp4";
            case "3gp" -> "video/3gpp";
            case "apk" -> "application/vnd.android.package-archive";
            default -> "application/octet-stream";
        };
        send(ex, 200, type, Files.readAllBytes(f));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
