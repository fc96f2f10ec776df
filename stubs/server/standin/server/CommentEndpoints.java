package standin.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The endpoints (the community's comments). Comments live in the collection "comments":
 * a post's comment has "resourceId", a reply has "commentId" (its first-level comment) and, when
 * it answers another reply, "originReplyId"/"originUserId"; "user" is the author's record when
 * the item was stored with one. Pages are cut by "pageIndex" (the cursor: the count already sent)
 * and "pageSize"; "nextFrom" is the next cursor and "isEnd" 1 on the last page.
 * Posts live in "contents" (the app's post record, keyed by "resourceId"); a like sets the post's
 * "isLike" and "likes"; a follow keeps {"supaNo"} in "follows", and a post's author ("aut") is
 * answered with followStatus 3 (following) or 2. Users live in "users" (the app's user record,
 * keyed by "id"); a user's posts are the posts whose "aut" has that id. v1/user/home counts them
 * ("actifacts"), the likes on them ("like") and the user's stored follows ("fans"). v1/user/home and v1/content
 * sent without "supaNo" (one's own page) answer for the signed-in user.
 * The signed-in user is the "supaNo" of the request's cookie (the app's signed session): a comment
 * keeps that user's record as its "user", a created post as its "aut". Posting: POST
 * v1/content/upload takes one file (multipart "files", with "type") into filesDir/contents/ and
 * answers [{"path","hd","tn","type"}]; v1/content/create makes the post from those entries
 * (pictures and covers become its "atlas", a video its "tv", a zip its "zipUrl") and answers its
 * resourceId; v1/content/remove deletes one. Reports of a post or a user go to "reports". Search: v1/hot/word lists the collection "hotwords"
 * ({"type","word"}); v1/user/search and v1/content/search page (pageIndex from 1) through the
 * users whose "nm", and the posts whose "description", hold the word.
 */
public class CommentEndpoints {

    public static void register(StandInServer s) {
        registerPosting(s);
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
            String id = StandInServer.body(body).optString("supaNo");
            JSONObject user = id.isEmpty() ? signedIn(s) : s.find("users", "id", id);
            if (user == null) return StandInServer.error(-1, "no such user");
            JSONObject copy = new JSONObject(user.toString());
            copy.put("followStatus", s.find("follows", "supaNo", copy.optString("id")) != null ? 3 : 2);
            // The counts, from what is stored: the user's posts, the likes on them, the follows of the user.
            int posts = 0, likes = 0;
            JSONArray all = s.list("contents");
            for (int i = 0; i < all.length(); i++) {
                JSONObject aut = all.getJSONObject(i).optJSONObject("aut");
                if (aut != null && aut.optString("id").equals(copy.optString("id"))) {
                    posts++;
                    likes += all.getJSONObject(i).optInt("likes");
                }
            }
            copy.put("actifacts", posts).put("like", likes).put("fans", copy.getInt("followStatus") == 3 ? 1 : 0);
            return StandInServer.ok(copy);
        });
        s.on("/v1/content", (path, query, body) -> {
            if (!path.equals("/v1/content")) return StandInServer.error(-1, "no such path");
            JSONObject in = StandInServer.body(body);
            JSONObject me = in.optString("supaNo").isEmpty() ? signedIn(s) : null;
            String id = me != null ? me.optString("id") : in.optString("supaNo");
            JSONArray mine = new JSONArray();
            JSONArray posts = s.list("contents");
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);
                JSONObject aut = post.optJSONObject("aut");
                if (aut != null && aut.optString("id").equals(id)) mine.put(withFollow(s, post));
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
            JSONObject author = signedIn(s);
            if (author != null) item.put("user", author);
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

    private static void registerPosting(StandInServer s) {
        s.on("/v1/content/upload", (path, query, body) -> {
            if (signedIn(s) == null) return StandInServer.error(-1, "must login");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int eol = text.indexOf("\r\n");
            if (eol < 0) return StandInServer.error(-1, "no form");
            String type = "0";
            String fileName = null;
            byte[] file = null;
            for (String part : text.split(java.util.regex.Pattern.quote(text.substring(0, eol)))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                String headers = part.substring(0, head);
                String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
                int f = headers.indexOf("filename=\"");
                if (f >= 0) {
                    fileName = headers.substring(f + 10, headers.indexOf('"', f + 10));
                    file = value.getBytes(StandardCharsets.ISO_8859_1);
                } else if (headers.contains("name=\"type\"")) {
                    type = value;
                }
            }
            if (file == null || file.length == 0) return StandInServer.error(-1, "no file");
            JSONObject stored = s.add("uploads", new JSONObject().put("type", Integer.parseInt(type.trim())));
            String name = stored.get("id") + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
            File out = new File(s.filesDir(), "contents/" + name);
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), file);
            String url = s.url() + "files/contents/" + name;
            stored.put("path", url).put("hd", url).put("tn", url);
            return StandInServer.ok(new JSONArray().put(stored));
        });
        s.on("/v1/content/create", (path, query, body) -> {
            JSONObject author = signedIn(s);
            if (author == null) return StandInServer.error(-1, "must login");
            JSONObject in = StandInServer.body(body);
            JSONArray atlas = new JSONArray();
            JSONObject post = new JSONObject().put("contentType", in.optInt("contentType"))
                    .put("description", in.optString("description")).put("createTime", System.currentTimeMillis())
                    .put("allowReusable", in.optInt("allowReusable")).put("permission", in.optInt("permission"))
                    .put("aut", author).put("atlas", atlas);
            JSONArray media = in.optJSONArray("contents");
            for (int i = 0; media != null && i < media.length(); i++) {
                JSONObject entry = media.getJSONObject(i);
                int type = entry.optInt("type");
                if (type == 1) post.put("tv", entry.optString("path"));
                else if (type == 3) post.put("zipUrl", entry.optString("path"));
                else atlas.put(new JSONObject().put("hd", entry.optString("hd")).put("tn", entry.optString("tn")));
            }
            post = s.add("contents", post);
            post.put("resourceId", String.valueOf(post.get("id")));
            return StandInServer.ok(post.getString("resourceId"));
        });
        s.on("/v1/content/remove", (path, query, body) -> s.remove("contents", "resourceId", StandInServer.body(body).optString("id"))
                ? StandInServer.ok(new JSONObject()) : StandInServer.error(-1, "no such post"));
        s.on("/v1/content/report", (path, query, body) -> StandInServer.ok(s.add("reports", StandInServer.body(body).put("kind", "content"))));
        s.on("/v1/user/report", (path, query, body) -> StandInServer.ok(s.add("reports", StandInServer.body(body).put("kind", "user"))));
        s.on("/v1/hot/word", (path, query, body) -> StandInServer.ok(s.list("hotwords")));
        s.on("/v1/user/search", (path, query, body) -> {
            JSONObject in = StandInServer.body(body);
            return StandInServer.ok(searchPage(in, matching(s.list("users"), "nm", in), "userList"));
        });
        s.on("/v1/content/search", (path, query, body) -> {
            JSONObject in = StandInServer.body(body);
            JSONArray posts = matching(s.list("contents"), "description", in);
            for (int i = 0; i < posts.length(); i++) posts.put(i, withFollow(s, posts.getJSONObject(i)));
            return StandInServer.ok(searchPage(in, posts, "contentList"));
        });
    }

    /** The user of the request's session cookie: their record in "users", else just the id; null without a session. */
    private static JSONObject signedIn(StandInServer s) throws org.json.JSONException {
        for (String pair : StandInServer.cookie().split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("supaNo") && !kv[1].isEmpty()) {
                JSONObject user = s.find("users", "id", kv[1]);
                return user != null ? new JSONObject(user.toString()) : new JSONObject().put("id", kv[1]);
            }
        }
        return null;
    }

    private static JSONArray matching(JSONArray rows, String key, JSONObject in) throws org.json.JSONException {
        String word = in.optString("word").toLowerCase();
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (!word.isEmpty() && row.optString(key).toLowerCase().contains(word)) out.put(row);
        }
        return out;
    }

    /** Search pages count from 1; "version" is the search's stamp, sent back with later pages. */
    private static JSONObject searchPage(JSONObject in, JSONArray rows, String key) throws org.json.JSONException {
        int size = in.optInt("pageSize", 20);
        int from = Math.max(0, in.optInt("pageIndex", 1) - 1) * size;
        JSONArray part = new JSONArray();
        for (int i = from; i < Math.min(rows.length(), from + size); i++) part.put(rows.get(i));
        long version = in.optLong("version");
        return new JSONObject().put(key, part).put("version", version != 0 ? version : System.currentTimeMillis());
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
