/*
 * Working replacement of the app's backend server: the in-memory data (plain data classes), the
 * request a handler reads, and the JSON rows the app's beans parse (UserInfoBean, IssueItemBean,
 * CommentBean, PraiseBean, NotificationBean, BindInfoBean, BlackBean keys).
 */
package backend;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class Store {

    static class User {
        String clientNo, acctType, nick = "", photo = "", sex = "", intro = "", birthday = "",
                province = "", city = "", address = "", password = "", token = "", chatPwd;
    }

    static class Bind {
        String id, clientNo, type, value, mark = "";
    }

    static class Post {
        String id, clientNo, type, info, tags, tagsInfo, toNos, toNicks, location, device, fileUrl, reviewUrl;
        long created;
        int views;
        final List<Comment> comments = new ArrayList<>(); // newest first
        final List<Praise> praises = new ArrayList<>();   // newest first
    }

    /** A comment on a post, or (parentId set) a reply under one. */
    static class Comment {
        String id, postId, parentId, clientNo, content;
        long created;
        final List<Comment> replies = new ArrayList<>(); // oldest first
    }

    static class Praise {
        String id, postId, clientNo;
        long created;
    }

    static class Note {
        String id, toNo, fromNo, fileId, mark, src;
        int type;
        long created;
    }

    static class Black {
        String id, clientNo, blackNo;
    }

    static class Upload {
        String fileName;
        byte[] bytes;
    }

    /** A handler's failure: error_info shown by the app. */
    static class Fail extends RuntimeException {
        Fail(String info) {
            super(info);
        }
    }

    /** One request: merged query and body params, uploaded files, session id. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        String sid, newSid, anchor;

        String s(String name) {
            String v = p.get(name);
            return v == null ? "" : v.trim();
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(s(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss:SSS");

    final String base;
    final Path dir;
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Bind> binds = new ArrayList<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Set<String>> follows = new HashMap<>(); // client_no -> whom they follow
    final List<Black> blacks = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final Map<String, String> codes = new HashMap<>();         // phone -> SMS code
    final Set<String> verified = new LinkedHashSet<>();         // phones checked by 1102001
    final Map<String, String> sessions = new HashMap<>();      // JSESSIONID -> client_no
    final List<String[]> categories = new ArrayList<>();       // {tagTypeNo, tagTypeValue}
    final List<String[]> tags = new ArrayList<>();             // {tagNo, tagValue, tagTypeNo}
    private int seq = 1, clientSeq = 100001;

    Store(String base, Path dir) throws Exception {
        this.base = base;
        this.dir = dir;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Store.class.getResourceAsStream("tags.txt"), StandardCharsets.UTF_8))) {
            String line, type = "";
            while ((line = in.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.trim().split("\\s+", 2);
                if (Character.isWhitespace(line.charAt(0))) {
                    tags.add(new String[]{f[0], f[1], type});
                } else {
                    categories.add(new String[]{type = f[0], f[1]});
                }
            }
        }
    }

    String next() {
        return String.valueOf(seq++);
    }

    String nextClientNo() {
        return String.valueOf(clientSeq++);
    }

    static String date(long millis) {
        return DATE.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
    }

    /** The anchor as millis, or null when absent or unreadable. */
    static Long parseDate(String s) {
        try {
            return LocalDateTime.parse(s, DATE).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    static String[] split(String joined) {
        return joined.isEmpty() ? new String[0] : joined.split("\\|");
    }

    // ---- lookups

    User user(String clientNo) {
        User u = users.get(clientNo);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    /** The caller's client_no: client_no, else the user of the session cookie set at login; null for none. */
    String caller(Req r) {
        String no = r.s("client_no");
        return no.isEmpty() ? sessions.get(r.sid) : no;
    }

    /** The caller, who must be logged in. */
    User me(Req r) {
        String no = caller(r);
        if (no == null) throw new Fail("请先登录");
        return user(no);
    }

    Post post(String fileId) {
        Post p = posts.get(fileId);
        if (p == null) throw new Fail("该动态不存在或已删除");
        return p;
    }

    Bind bind(String type, String value) {
        for (Bind b : binds) if (b.type.equals(type) && b.value.equals(value)) return b;
        return null;
    }

    Bind bindOf(User u, String type) {
        for (Bind b : binds) if (b.clientNo.equals(u.clientNo) && b.type.equals(type)) return b;
        return null;
    }

    Set<String> following(String clientNo) {
        return follows.computeIfAbsent(clientNo, k -> new LinkedHashSet<>());
    }

    List<String> followers(String clientNo) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : follows.entrySet())
            if (e.getValue().contains(clientNo)) out.add(e.getKey());
        return out;
    }

    boolean blocked(String owner, String other) {
        for (Black b : blacks) if (b.clientNo.equals(owner) && b.blackNo.equals(other)) return true;
        return false;
    }

    String fileUrl(String name) {
        return base + "/files/" + name;
    }

    /** Stores an uploaded file under a new name (its own extension, else defExt); returns its URL. */
    String save(Upload u, String defExt) {
        int dot = u.fileName.lastIndexOf('.');
        String ext = dot >= 0 && dot < u.fileName.length() - 1 ? u.fileName.substring(dot + 1) : defExt;
        String name = "f" + next() + "." + ext.replaceAll("[^A-Za-z0-9]", "");
        try {
            java.nio.file.Files.write(dir.resolve(name), u.bytes);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return fileUrl(name);
    }

    // ---- notifications, made by the actions that cause them

    void note(int type, String toNo, User from, String fileId, String mark, String src) {
        if (toNo == null || toNo.equals(from.clientNo) || !users.containsKey(toNo)) return;
        Note n = new Note();
        n.id = next();
        n.type = type;
        n.toNo = toNo;
        n.fromNo = from.clientNo;
        n.fileId = fileId;
        n.mark = mark;
        n.src = src;
        n.created = System.currentTimeMillis();
        notes.add(n);
    }

    void dropNotes(Predicate<Note> which) {
        notes.removeIf(which);
    }

    // ---- rows

    Map<String, Object> userRow(User u) {
        int praisesGot = 0, praisesGiven = 0;
        for (Post p : posts.values())
            for (Praise pr : p.praises) {
                if (p.clientNo.equals(u.clientNo)) praisesGot++;
                if (pr.clientNo.equals(u.clientNo)) praisesGiven++;
            }
        Bind phone = bindOf(u, "104");
        return row("client_no", u.clientNo, "nick_name", u.nick, "name", u.nick, "photo", u.photo,
                "sex", u.sex, "intro", u.intro, "birthday", u.birthday, "province", u.province,
                "city", u.city, "address", u.address, "link_phone", phone == null ? "" : phone.value,
                "acct_type", u.acctType,
                "extend1", String.valueOf(following(u.clientNo).size()),
                "extend2", String.valueOf(followers(u.clientNo).size()),
                "extend3", String.valueOf(praisesGiven), "extend9", String.valueOf(praisesGot));
    }

    /** A user row with publishInfo of the user's latest post (for the recommended lists). */
    Map<String, Object> guideRow(User u) {
        Map<String, Object> m = userRow(u);
        Post latest = null;
        for (Post p : posts.values()) if (p.clientNo.equals(u.clientNo)) latest = p;
        if (latest != null) {
            m.put("publishInfo", row("commented_num", commentCount(latest), "file_info", latest.info,
                    "praised_num", String.valueOf(latest.praises.size()), "review_url", latest.reviewUrl));
        }
        return m;
    }

    static String commentCount(Post p) {
        int n = p.comments.size();
        for (Comment c : p.comments) n += c.replies.size();
        return String.valueOf(n);
    }

    Map<String, Object> postRow(Post p) {
        User u = users.get(p.clientNo);
        List<Object> comments = new ArrayList<>();
        for (Comment c : p.comments) comments.add(commentRow(c));
        List<Object> praises = new ArrayList<>();
        for (Praise pr : p.praises) {
            User pu = users.get(pr.clientNo);
            praises.add(row("nick_name", pu.nick, "photo", pu.photo, "created_date", date(pr.created),
                    "file_id", p.id, "client_no", pu.clientNo, "sex", pu.sex, "praised_id", pr.id));
        }
        Map<String, Object> m = row("file_id", p.id, "client_no", p.clientNo, "nick_name", u.nick, "photo", u.photo,
                "sex", u.sex, "file_type", p.type, "file_info", p.info, "file_url", p.fileUrl,
                "review_url", p.reviewUrl, "file_tags", p.tags, "file_tagsinfo", p.tagsInfo,
                "to_client_nos", p.toNos, "to_client_nick_names", p.toNicks, "location", p.location,
                "device", p.device, "created_date", date(p.created),
                "commented_num", commentCount(p), "praised_num", String.valueOf(p.praises.size()));
        // a post without comments or likes has no list at all (the app makes the list at the first one)
        if (!comments.isEmpty()) m.put("commentedList", comments);
        if (!praises.isEmpty()) m.put("praisedList", praises);
        return m;
    }

    Map<String, Object> commentRow(Comment c) {
        User u = users.get(c.clientNo);
        Map<String, Object> m = row("nick_name", u.nick, "photo", u.photo, "sex", u.sex,
                "client_no", u.clientNo, "content", c.content, "file_id", c.postId,
                "created_date", date(c.created));
        if (c.parentId == null) {
            List<Object> replies = new ArrayList<>();
            for (Comment reply : c.replies) replies.add(commentRow(reply));
            m.put("commented_id", c.id);
            m.put("commented_extend_id", "");
            if (!replies.isEmpty()) m.put("commentedExtendList", replies);
        } else {
            m.put("commented_id", c.parentId);
            m.put("commented_extend_id", c.id);
        }
        return m;
    }

    Map<String, Object> noteRow(Note n) {
        User from = users.get(n.fromNo);
        Post p = n.fileId == null ? null : posts.get(n.fileId);
        return row("note_id", n.id, "note_type", String.valueOf(n.type), "note_mark", n.mark,
                "from_client_no", from.clientNo, "from_nick_name", from.nick, "from_photo", from.photo,
                "from_sex", from.sex, "client_no", n.toNo, "file_id", n.fileId,
                "file_url", p == null ? "" : p.fileUrl, "file_type", p == null ? "" : p.type,
                "file_info", p == null ? "" : p.info, "review_url", p == null ? "" : p.reviewUrl,
                "created_date", date(n.created));
    }

    // ---- paging: rows created at or before the anchor (initQueryTime, echoed back), from startIndex

    <T> List<T> page(Req r, List<T> rows, java.util.function.ToLongFunction<T> created) {
        Long anchor = parseDate(r.s("initQueryTime"));
        r.anchor = anchor == null ? date(System.currentTimeMillis()) : r.s("initQueryTime");
        List<T> out = new ArrayList<>();
        int start = Math.max(0, r.i("startIndex", 0)), num = r.i("num", 15);
        for (T t : rows) {
            if (anchor != null && created.applyAsLong(t) > anchor) continue;
            if (start > 0) {
                start--;
                continue;
            }
            if (num > 0 && out.size() >= num) break;
            out.add(t);
        }
        return out;
    }

    /** Posts newest first, or (orderMode "1") most liked and commented first; one page of rows. */
    List<Object> postPage(Req r, List<Post> list) {
        Comparator<Post> newest = Comparator.comparingLong((Post p) -> p.created)
                .thenComparingInt(p -> Integer.parseInt(p.id)).reversed();
        if ("1".equals(r.s("orderMode"))) {
            list.sort(Comparator.comparingInt((Post p) -> -(p.praises.size() + Integer.parseInt(commentCount(p))))
                    .thenComparing(newest));
        } else {
            list.sort(newest);
        }
        List<Object> out = new ArrayList<>();
        for (Post p : page(r, list, p -> p.created)) out.add(postRow(p));
        return out;
    }
}
