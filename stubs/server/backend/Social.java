/*
 * Working replacement of the app's backend server: follows, blacklist, friends and recommended
 * users, notifications and their counts, tags (from tags.txt) and feedback.
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import backend.Store.Black;
import backend.Store.Bind;
import backend.Store.Fail;
import backend.Store.Note;
import backend.Store.Post;
import backend.Store.Req;
import backend.Store.User;

import static backend.Store.row;

class Social {

    private final Store d;

    Social(Store d) {
        this.d = d;
    }

    /** 1102030: follows focus_client_nos ("A|B|C"). */
    List<Object> follow(Req r) {
        User u = d.me(r);
        for (String no : Store.split(r.s("focus_client_nos"))) {
            d.user(no);
            if (no.equals(u.clientNo)) throw new Fail("不能关注自己");
            if (d.blocked(no, u.clientNo)) throw new Fail("对方已将你拉黑，无法关注");
            if (d.following(u.clientNo).add(no)) d.note(4, no, u, null, "", "follow" + u.clientNo + ">" + no);
        }
        return List.of();
    }

    /** 1102031: stops following focus_client_nos. */
    List<Object> unfollow(Req r) {
        User u = d.me(r);
        for (String no : Store.split(r.s("focus_client_nos"))) {
            d.following(u.clientNo).remove(no);
            d.dropNotes(n -> n.src.equals("follow" + u.clientNo + ">" + no));
        }
        return List.of();
    }

    /** 1102032: whom the user follows. */
    List<Object> followingList(Req r) {
        List<Object> out = new ArrayList<>();
        for (String no : d.following(d.me(r).clientNo)) out.add(d.userRow(d.users.get(no)));
        return out;
    }

    /** 1102033: who follows the user. */
    List<Object> followerList(Req r) {
        List<Object> out = new ArrayList<>();
        for (String no : d.followers(d.me(r).clientNo)) out.add(d.userRow(d.users.get(no)));
        return out;
    }

    /** 1102035: puts black_client_nos ("A|B") on the user's blacklist. */
    List<Object> black(Req r) {
        User u = d.me(r);
        for (String no : Store.split(r.s("black_client_nos"))) {
            d.user(no);
            if (no.equals(u.clientNo)) throw new Fail("不能将自己加入黑名单");
            if (d.blocked(u.clientNo, no)) continue;
            Black b = new Black();
            b.id = d.next();
            b.clientNo = u.clientNo;
            b.blackNo = no;
            d.blacks.add(b);
        }
        return List.of();
    }

    /** 1102036: takes black_client_nos off the blacklist. */
    List<Object> unblack(Req r) {
        User u = d.me(r);
        List<String> nos = Arrays.asList(Store.split(r.s("black_client_nos")));
        d.blacks.removeIf(b -> b.clientNo.equals(u.clientNo) && nos.contains(b.blackNo));
        return List.of();
    }

    /** 1102037: the blacklist as BlackBean rows. */
    List<Object> blackList(Req r) {
        User u = d.me(r);
        List<Object> out = new ArrayList<>();
        for (Black b : d.blacks) {
            if (!b.clientNo.equals(u.clientNo)) continue;
            User x = d.users.get(b.blackNo);
            out.add(row("blacklist_no", b.id, "client_no", b.clientNo, "black_client_no", x.clientNo,
                    "black_name", x.nick, "black_nick_name", x.nick, "black_photo", x.photo, "black_sex", x.sex));
        }
        return out;
    }

    /** 1102025: users bound to any of acct_values ("|"-joined phones for 104, Weibo ids for 304). */
    List<Object> friends(Req r) {
        String me = d.caller(r), type = r.s("acct_type");
        List<String> values = Arrays.asList(Store.split(r.s("acct_values")));
        List<Object> out = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Bind b : d.binds) {
            if (!b.type.equals(type) || !values.contains(b.value) || b.clientNo.equals(me) || seen.contains(b.clientNo)) continue;
            seen.add(b.clientNo);
            out.add(d.guideRow(d.users.get(b.clientNo)));
        }
        return out;
    }

    /** 1102026: users the caller does not follow yet, most followed first. */
    List<Object> recommended(Req r) {
        String me = d.caller(r);
        List<User> list = new ArrayList<>();
        for (User u : d.users.values())
            if (!u.clientNo.equals(me) && (me == null || !d.following(me).contains(u.clientNo))) list.add(u);
        list.sort(Comparator.comparingInt((User u) -> -d.followers(u.clientNo).size()));
        List<Object> out = new ArrayList<>();
        for (User u : list.subList(0, Math.min(20, list.size()))) out.add(d.guideRow(u));
        return out;
    }

    /** 1102029: the user's notifications, newest first, of note_types ("0|2|5|6") when sent. */
    List<Object> notifications(Req r) {
        User u = d.me(r);
        List<String> types = Arrays.asList(Store.split(r.s("note_types")));
        List<Note> list = new ArrayList<>();
        for (Note n : d.notes)
            if (n.toNo.equals(u.clientNo) && (types.isEmpty() || types.contains(String.valueOf(n.type)))) list.add(0, n);
        List<Object> out = new ArrayList<>();
        for (Note n : d.page(r, list, n -> n.created)) out.add(d.noteRow(n));
        return out;
    }

    /** 1102050: deletes the user's notifications note_ids ("|"-joined). */
    List<Object> deleteNotifications(Req r) {
        User u = d.me(r);
        List<String> ids = Arrays.asList(Store.split(r.s("note_ids")));
        d.dropNotes(n -> n.toNo.equals(u.clientNo) && ids.contains(n.id));
        return List.of();
    }

    /** 1102051: how many posts the followed users published after initQueryTime. */
    List<Object> newFollowedPosts(Req r) {
        User u = d.me(r);
        Long since = Store.parseDate(r.s("initQueryTime"));
        int num = 0;
        for (Post p : d.posts.values())
            if (d.following(u.clientNo).contains(p.clientNo) && (since == null || p.created > since)) num++;
        return List.of(row("num", String.valueOf(num)));
    }

    /** 1102052: the user's new notifications since initQueryTime, counted by type "0".."6". */
    List<Object> notificationCounts(Req r) {
        User u = d.me(r);
        Long since = Store.parseDate(r.s("initQueryTime"));
        int[] counts = new int[7];
        for (Note n : d.notes)
            if (n.toNo.equals(u.clientNo) && (since == null || n.created > since)) counts[n.type]++;
        Map<String, Object> m = row();
        for (int i = 0; i < counts.length; i++) m.put(String.valueOf(i), String.valueOf(counts[i]));
        return List.of(m);
    }

    /** 1102013: tag categories. */
    List<Object> categories(Req r) {
        List<Object> out = new ArrayList<>();
        for (String[] c : d.categories) out.add(row("tagTypeNo", c[0], "tagTypeValue", c[1]));
        return out;
    }

    /** 1102014: tags, filtered by tagTypeNo and keyWord; num -1 (or none) = all. */
    List<Object> tags(Req r) {
        String typeNo = r.s("tagTypeNo"), word = r.s("keyWord").replace("#", "");
        int num = r.i("num", -1);
        List<Object> out = new ArrayList<>();
        for (String[] t : d.tags) {
            if (num > 0 && out.size() >= num) break;
            if ((typeNo.isEmpty() || t[2].equals(typeNo)) && t[1].contains(word))
                out.add(row("tagNo", t[0], "tagValue", t[1], "tagTypeNo", t[2]));
        }
        return out;
    }

    /** 1102054: tags with posts, most posts first, from index: tagNum tags with their fileNum latest posts. */
    List<Object> hotTags(Req r) {
        record Hot(String[] tag, List<Post> posts) {}
        List<Hot> ranked = new ArrayList<>();
        for (String[] t : d.tags) {
            List<Post> withTag = new ArrayList<>();
            for (Post p : d.posts.values()) if (Arrays.asList(Store.split(p.tags)).contains(t[0])) withTag.add(0, p);
            if (!withTag.isEmpty()) ranked.add(new Hot(t, withTag));
        }
        ranked.sort(Comparator.comparingInt(h -> -h.posts().size()));
        int index = Math.min(Math.max(0, r.i("index", 0)), ranked.size());
        int tagNum = r.i("tagNum", 5), fileNum = r.i("fileNum", 3);
        List<Object> out = new ArrayList<>();
        for (Hot h : ranked.subList(index, Math.min(index + tagNum, ranked.size()))) {
            List<Object> files = new ArrayList<>();
            for (Post p : h.posts().subList(0, Math.min(fileNum, h.posts().size()))) files.add(d.postRow(p));
            out.add(row("tagNo", h.tag()[0], "tagValue", h.tag()[1], "tagTypeNo", h.tag()[2], "fileList", files));
        }
        return out;
    }

    /** 1102038: feedback (link_no, content), written to the server's log. */
    List<Object> feedback(Req r) {
        if (r.s("content").isEmpty()) throw new Fail("反馈内容不能为空");
        System.out.println("backend: feedback from " + d.caller(r) + " (" + r.s("link_no") + "): " + r.s("content"));
        return List.of();
    }
}
