/*
 * Working replacement of the app's backend server: posts (publish with files, lists and paging,
 * one by id, delete, views), likes, comments and replies.
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store.Comment;
import backend.Store.Fail;
import backend.Store.Post;
import backend.Store.Praise;
import backend.Store.Req;
import backend.Store.Upload;
import backend.Store.User;

class Posts {

    private final Store d;

    Posts(Store d) {
        this.d = d;
    }

    /** 1102011: pictures file0..fileN, or a video file0 with its thumbnail file_review. */
    List<Object> publish(Req r) {
        User u = d.me(r);
        Post p = new Post();
        p.type = r.s("file_type").equals("1") ? "1" : "0";
        List<String> urls = new ArrayList<>();
        for (int i = 0; r.files.containsKey("file" + i); i++) {
            urls.add(d.save(r.files.get("file" + i), r.s("file_extension").isEmpty() ? "png" : r.s("file_extension")));
        }
        if (urls.isEmpty()) throw new Fail("请选择要发布的图片或视频");
        p.fileUrl = String.join("|", urls);
        Upload review = r.files.get("file_review");
        p.reviewUrl = p.type.equals("0") ? p.fileUrl : review == null ? "" : d.save(review, "jpg");
        p.id = d.next();
        p.clientNo = u.clientNo;
        p.info = r.s("file_info");
        p.tags = r.s("file_tags");
        p.tagsInfo = r.s("file_tagsinfo");
        p.toNos = r.s("to_client_nos");
        p.toNicks = r.s("to_client_nick_names");
        p.location = r.s("location");
        p.device = r.s("device");
        p.created = System.currentTimeMillis();
        d.posts.put(p.id, p);
        for (String to : Store.split(p.toNos)) d.note(0, to, u, p.id, "", "post" + p.id);
        return List.of(d.postRow(p));
    }

    /** 1102015: queryMode 0 (or none) = one user's posts, 1 = public (filters tagNo, tagTypeNo). */
    List<Object> list(Req r) {
        List<Post> out = new ArrayList<>();
        if (r.s("queryMode").equals("1")) {
            String viewer = r.s("client_no"), tagNo = r.s("tagNo"), typeNo = r.s("tagTypeNo");
            for (Post p : d.posts.values()) {
                List<String> tags = Arrays.asList(Store.split(p.tags));
                if (!viewer.isEmpty() && d.blocked(viewer, p.clientNo)) continue;
                if (!tagNo.isEmpty() && !tags.contains(tagNo)) continue;
                if (!typeNo.isEmpty() && d.tags.stream().noneMatch(t -> t[2].equals(typeNo) && tags.contains(t[0]))) continue;
                out.add(p);
            }
        } else {
            User u = d.me(r);
            for (Post p : d.posts.values()) if (p.clientNo.equals(u.clientNo)) out.add(p);
        }
        return d.postPage(r, out);
    }

    /** 1102034: posts of the users I follow. */
    List<Object> followedList(Req r) {
        User u = d.me(r);
        List<Post> out = new ArrayList<>();
        for (Post p : d.posts.values())
            if (d.following(u.clientNo).contains(p.clientNo) && !d.blocked(u.clientNo, p.clientNo)) out.add(p);
        return d.postPage(r, out);
    }

    /** 1102055: posts I liked. */
    List<Object> likedList(Req r) {
        User u = d.me(r);
        List<Post> out = new ArrayList<>();
        for (Post p : d.posts.values())
            if (p.praises.stream().anyMatch(pr -> pr.clientNo.equals(u.clientNo))) out.add(p);
        return d.postPage(r, out);
    }

    /** 1102039: one post by file_id. */
    List<Object> one(Req r) {
        return List.of(d.postRow(d.post(r.s("file_id"))));
    }

    /** 1102016: deletes my post. */
    List<Object> delete(Req r) {
        User u = d.me(r);
        Post p = d.post(r.s("file_id"));
        if (!p.clientNo.equals(u.clientNo)) throw new Fail("只能删除自己的动态");
        d.posts.remove(p.id);
        d.dropNotes(n -> p.id.equals(n.fileId));
        return List.of();
    }

    /** 1102027: counts a view. */
    List<Object> view(Req r) {
        d.post(r.s("file_id")).views++;
        return List.of();
    }

    /** 1102017: likes a post (once per user). */
    List<Object> like(Req r) {
        User u = d.me(r);
        Post p = d.post(r.s("file_id"));
        if (p.praises.stream().noneMatch(pr -> pr.clientNo.equals(u.clientNo))) {
            Praise pr = new Praise();
            pr.id = d.next();
            pr.postId = p.id;
            pr.clientNo = u.clientNo;
            pr.created = System.currentTimeMillis();
            p.praises.add(0, pr);
            d.note(3, p.clientNo, u, p.id, "", "praise" + pr.id);
        }
        return List.of();
    }

    /** 1102018: takes a like back. */
    List<Object> unlike(Req r) {
        User u = d.me(r);
        Post p = d.post(r.s("file_id"));
        for (Praise pr : new ArrayList<>(p.praises)) {
            if (!pr.clientNo.equals(u.clientNo)) continue;
            p.praises.remove(pr);
            d.dropNotes(n -> ("praise" + pr.id).equals(n.src));
        }
        return List.of();
    }

    private Comment newComment(Req r, User u, Post p) {
        if (r.s("content").isEmpty()) throw new Fail("评论内容不能为空");
        Comment c = new Comment();
        c.id = d.next();
        c.postId = p.id;
        c.clientNo = u.clientNo;
        c.content = r.s("content");
        c.created = System.currentTimeMillis();
        return c;
    }

    /** 1102019: comments on a post (the user from the session when no client_no comes). */
    List<Object> comment(Req r) {
        User u = d.me(r);
        Post p = d.post(r.s("file_id"));
        Comment c = newComment(r, u, p);
        p.comments.add(0, c);
        d.note(1, p.clientNo, u, p.id, c.content, "comment" + c.id);
        return List.of(d.commentRow(c));
    }

    private Comment findComment(String id) {
        for (Post p : d.posts.values())
            for (Comment c : p.comments) {
                if (c.id.equals(id)) return c;
                for (Comment reply : c.replies) if (reply.id.equals(id)) return reply;
            }
        throw new Fail("该评论不存在或已删除");
    }

    /** 1102020: deletes a comment with its replies (by its writer or the post's owner). */
    List<Object> deleteComment(Req r) {
        User u = d.me(r);
        Comment c = findComment(r.s("commented_id"));
        Post p = d.post(c.postId);
        if (c.parentId != null) throw new Fail("该评论不存在或已删除");
        if (!c.clientNo.equals(u.clientNo) && !p.clientNo.equals(u.clientNo)) throw new Fail("只能删除自己的评论");
        p.comments.remove(c);
        d.dropNotes(n -> n.src.equals("comment" + c.id) || c.replies.stream().anyMatch(x -> n.src.equals("comment" + x.id)));
        return List.of();
    }

    /** 1102022: replies under a comment; to_client_no (the one replied to) is notified. */
    List<Object> reply(Req r) {
        User u = d.me(r);
        Comment parent = findComment(r.s("commented_id"));
        if (parent.parentId != null) parent = findComment(parent.parentId);
        Comment c = newComment(r, u, d.post(parent.postId));
        c.parentId = parent.id;
        parent.replies.add(c);
        String to = r.s("to_client_no").isEmpty() ? parent.clientNo : r.s("to_client_no");
        d.note(2, to, u, c.postId, c.content, "comment" + c.id);
        return List.of(d.commentRow(c));
    }

    /** 1102023: deletes a reply (by its writer or the post's owner). */
    List<Object> deleteReply(Req r) {
        User u = d.me(r);
        Comment c = findComment(r.s("commented_extend_id"));
        if (c.parentId == null) throw new Fail("该回复不存在或已删除");
        Post p = d.post(c.postId);
        if (!c.clientNo.equals(u.clientNo) && !p.clientNo.equals(u.clientNo)) throw new Fail("只能删除自己的回复");
        findComment(c.parentId).replies.remove(c);
        d.dropNotes(n -> n.src.equals("comment" + c.id));
        return List.of();
    }
}
