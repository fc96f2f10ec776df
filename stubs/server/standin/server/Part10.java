package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part 10's endpoints (the community's comments). Comments live in the collection "comments":
 * a post's comment has "resourceId", a reply has "commentId" (its first-level comment) and, when
 * it answers another reply, "originReplyId"/"originUserId"; "user" is the author's record when
 * the item was stored with one. Pages are cut by "pageIndex" (the cursor: the count already sent)
 * and "pageSize"; "nextFrom" is the next cursor and "isEnd" 1 on the last page.
 * Posts live in "contents" (the app's post record, keyed by "resourceId"); a like sets the post's
 * "isLike" and "likes"; a follow keeps {"supaNo"} in "follows", and a post's author ("aut") is
 * answered with followStatus 3 (following) or 2. Users live in "users" (the app's user record,
 * keyed by "id"); a user's posts are the posts whose "aut" has that id.
 */
public class Part10 {

    public static void register(StandInServer s) {
        s.on("/v1/content/info", (path, query, body) -> {
            JSONObject post = s.find("contents", "resourceId", StandInServer.body(body).optString("resourceId"));
            return post == null ? StandInServer.error(-1, "no such post") : StandInServer.ok(withFollow(s, post));
        });
        s.on("/v1/content/recommend", (path, query, body) -> {
            JSONObject in = StandInServer.body(body);
            JSONArray out = new JSONArray();
            JSONArray posts = s.list("contents");
            for (int i = 0; i < posts.length() && out.length() < in.optInt("pageSize", 4); i++) {
                JSONObject post = posts.getJSONObject(i);
                if (!post.optString("resourceId").equals(in.optString("resourceId"))) out.put(withFollow(s, post));
            }
            return StandInServer.ok(out);
        });
        s.on("/v1/resource/like", (path, query, body) -> {
            JSONObject in = StandInServer.body(body);
            JSONObject post = s.find("contents", "resourceId", in.optString("resource_id"));
            if (post == null) return StandInServer.error(-1, "no such post");
            int like = in.optInt("op");
            if (post.optInt("isLike") != like) post.put("likes", Math.max(0, post.optInt("likes") + (like == 1 ? 1 : -1)));
            post.put("isLike", like);
            return StandInServer.ok(new JSONObject());
        });
        s.on("/v1/user/home", (path, query, body) -> {
            JSONObject user = s.find("users", "id", StandInServer.body(body).optString("supaNo"));
            if (user == null) return StandInServer.error(-1, "no such user");
            JSONObject copy = new JSONObject(user.toString());
            copy.put("followStatus", s.find("follows", "supaNo", copy.optString("id")) != null ? 3 : 2);
            return StandInServer.ok(copy);
        });
        s.on("/v1/content", (path, query, body) -> {
            if (!path.equals("/v1/content")) return StandInServer.error(-1, "no such path");
            JSONObject in = StandInServer.body(body);
            JSONArray mine = new JSONArray();
            JSONArray posts = s.list("contents");
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);
                JSONObject aut = post.optJSONObject("aut");
                if (aut != null && aut.optString("id").equals(in.optString("supaNo"))) mine.put(withFollow(s, post));
            }
            JSONObject page = new JSONObject().put("pageIndex", in.optLong("startFrom")).put("pageSize", in.optInt("count", 20));
            return StandInServer.ok(page(page, mine, "content").put("total", mine.length()));
        });
        s.on("/cut/v1/follow", (path, query, body) -> {
            String user = StandInServer.body(body).optString("supaNo");
            if (s.find("follows", "supaNo", user) == null) s.add("follows", new JSONObject().put("supaNo", user));
            return StandInServer.ok(new JSONObject());
        });
        s.on("/cut/v1/unfollow", (path, query, body) -> {
            s.remove("follows", "supaNo", StandInServer.body(body).optString("supaNo"));
            return StandInServer.ok(new JSONObject());
        });
        s.on("/v1/comment/add", (path, query, body) -> {
            JSONObject in = StandInServer.body(body);
            long now = System.currentTimeMillis();
            JSONObject item = new JSONObject().put("content", in.optString("content"))
                    .put("commentTime", now).put("replyTime", now).put("status", 1).put("replyCount", 0);
            if (in.optInt("commentLevel") == 0) {
                item.put("resourceId", in.optString("resourceId"));
            } else {
                JSONObject parent = s.find("comments", "id", in.optString("commentId"));
                if (parent == null) return StandInServer.error(-1, "no such comment");
                parent.put("replyCount", parent.optInt("replyCount") + 1);
                item.put("commentId", in.optString("commentId"));
                if (in.has("originReplyId")) {
                    item.put("originReplyId", in.optString("originReplyId")).put("originUserId", in.optString("originUserId"));
                }
            }
            return StandInServer.ok(s.add("comments", item));
        });
        s.on("/v1/comment/delete", (path, query, body) -> {
            String id = StandInServer.body(body).optString("commentId");
            JSONObject item = s.find("comments", "id", id);
            if (item == null) return StandInServer.error(-1, "no such comment");
            JSONObject parent = item.has("commentId") ? s.find("comments", "id", item.optString("commentId")) : null;
            if (parent != null) parent.put("replyCount", Math.max(0, parent.optInt("replyCount") - 1));
            s.remove("comments", "id", id);
            return StandInServer.ok(new JSONObject());
        });
        s.on("/v1/comment/list", (path, query, body) -> {
            JSONObject in = StandInServer.body(body);
            JSONArray top = new JSONArray();
            int all = 0;
            JSONArray comments = s.list("comments");
            for (int i = 0; i < comments.length(); i++) {
                JSONObject c = comments.getJSONObject(i);
                if (!in.optString("resourceId").equals(c.optString("resourceId", null))) continue;
                JSONObject row = new JSONObject(c.toString());
                JSONArray replies = replies(s, c.optString("id"));
                JSONArray shown = new JSONArray();
                for (int r = 0; r < Math.min(3, replies.length()); r++) shown.put(replies.get(r));
                row.put("replyList", shown);
                top.put(row);
                all += 1 + replies.length();
            }
            return StandInServer.ok(page(in, top, "commentList").put("commentNum", all));
        });
        s.on("/v1/comment/reply/list", (path, query, body) -> {
            JSONObject in = StandInServer.body(body);
            JSONArray replies = replies(s, in.optString("id"));
            return StandInServer.ok(page(in, replies, "replyList").put("total", replies.length()));
        });
    }

    /** The post as answered: a copy whose author carries the follow status. */
    private static JSONObject withFollow(StandInServer s, JSONObject post) throws org.json.JSONException {
        JSONObject copy = new JSONObject(post.toString());
        JSONObject aut = copy.optJSONObject("aut");
        if (aut != null) aut.put("followStatus", s.find("follows", "supaNo", aut.optString("id")) != null ? 3 : 2);
        return copy;
    }

    /** The replies under one first-level comment, oldest first, each with "originUser" when it answers a reply. */
    private static JSONArray replies(StandInServer s, String commentId) throws org.json.JSONException {
        JSONArray out = new JSONArray();
        JSONArray comments = s.list("comments");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject c = comments.getJSONObject(i);
            if (!commentId.equals(c.optString("commentId", null))) continue;
            JSONObject row = new JSONObject(c.toString());
            JSONObject origin = c.has("originReplyId") ? s.find("comments", "id", c.optString("originReplyId")) : null;
            if (origin != null && origin.has("user")) row.put("originUser", origin.get("user"));
            out.put(row);
        }
        return out;
    }

    private static JSONObject page(JSONObject in, JSONArray rows, String key) throws org.json.JSONException {
        int from = (int) in.optLong("pageIndex");
        int size = in.optInt("pageSize", 20);
        JSONArray part = new JSONArray();
        for (int i = from; i < Math.min(rows.length(), from + size); i++) part.put(rows.get(i));
        int next = from + part.length();
        return new JSONObject().put(key, part).put("nextFrom", next).put("isEnd", next >= rows.length() ? 1 : 0);
    }
}
