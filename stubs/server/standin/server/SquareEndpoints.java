package standin.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The endpoints (the square): POST /square/moment/upload takes a multipart form (the moment
 * picture as part "file", text fields beside it), keeps the picture under filesDir/moments/ and
 * adds the fields, with the picture's "url", to the collection "moments"; answers the stored item.
 * POST /cut/v1/user/center answers the user record ("supaNo", "userName", "fans", "follows", ...)
 * of the body's "supaNo" from the collection "users".
 *
 * The stand-in serves one signed-in client: the "users" record with "self": true (none: nobody).
 * Messages (collection "messages": msgId, msgType, createTime, status 1 unread / 2 read, extra):
 * cut/v1/message/list pages them newest first (currentPage from 1, pageSize), cut/v1/message/read
 * marks one read. Follows: "relations" (from, to) between other users and the client's own, which
 * the community's cut/v1/follow and /unfollow keep in "follows"; cut/v1/user/fans and /follows list a
 * user's (startFrom: the page from 1, count), each
 * user's followStatus as the client sees it (1 mutual, 2 none, 3 following, 4 followed by),
 * cut/v1/top/user_list ranks users by followers. Reports: cut/v1/user/report and
 * square/artifact/report keep them in "user_reports" and "artifact_reports". Posts (the
 * collection "moments" that the upload fills; "supaNo" names the author, "refId" the post it was
 * made from): square/artifact/detail, /related (the source and the author's other posts), /like
 * (collection "likes": artifactId, supaNo), /delete, cut/v1/favor/user_list (who liked a post,
 * startFrom from 0) and cut/v1/top/artifact_list (posts ranked by likes). The square's page:
 * square/mission/list (the collection "missions", mission records: id, nm, de, bt, et, tn, extType,
 * artifacts ...), square/mission/detail (one by "id") and square/artifact/list (the posts, newest first).
 */
public class SquareEndpoints {

    public static void register(StandInServer s) {
        s.on("/cut/v1/message/list", (path, query, body) -> {
            JSONObject req = StandInServer.body(body);
            int page = Math.max(1, req.optInt("currentPage", 1));
            int size = Math.max(1, req.optInt("pageSize", 20));
            List<JSONObject> all = items(s.list("messages"));
            all.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("createTime")).reversed());
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.put(all.get(i));
            return StandInServer.ok(new JSONObject().put("list", list).put("pageNum", page)
                    .put("isEnd", page * size >= all.size() ? 1 : 0));
        });
        s.on("/cut/v1/message/read", (path, query, body) -> {
            JSONObject message = s.find("messages", "msgId", StandInServer.body(body).optLong("msgId"));
            if (message == null) return StandInServer.error(-1, "no such message");
            message.put("status", 2);
            return StandInServer.ok(new JSONObject());
        });
        s.on("/cut/v1/user/fans", (path, query, body) -> userPage(s, StandInServer.body(body), "to", "from"));
        s.on("/cut/v1/user/follows", (path, query, body) -> userPage(s, StandInServer.body(body), "from", "to"));
        s.on("/cut/v1/favor/user_list", (path, query, body) -> {
            JSONObject req = StandInServer.body(body);
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject like : items(s.list("likes"))) {
                JSONObject user = s.find("users", "supaNo", like.optString("supaNo"));
                if (like.optLong("artifactId") == req.optLong("artifactId") && user != null) users.add(user);
            }
            return page(s, users, req.optInt("startFrom"), req.optInt("count", 20), 0);
        });
        s.on("/cut/v1/top/user_list", (path, query, body) -> {
            List<JSONObject> users = items(s.list("users"));
            users.sort(Comparator.comparingInt((JSONObject u) -> fans(s, u.optString("supaNo"))).reversed());
            JSONArray detail = new JSONArray();
            for (JSONObject u : users) detail.put(userInfo(s, u));
            return StandInServer.ok(new JSONObject().put("topList", topList(1)).put("topDetail", detail));
        });
        s.on("/cut/v1/user/report", (path, query, body) -> StandInServer.ok(s.add("user_reports", StandInServer.body(body))));
        s.on("/square/artifact/report", (path, query, body) -> StandInServer.ok(s.add("artifact_reports", StandInServer.body(body))));
        s.on("/square/artifact/detail", (path, query, body) -> {
            JSONObject moment = s.find("moments", "id", StandInServer.body(body).optLong("id"));
            return moment == null ? StandInServer.error(-1, "no such post") : StandInServer.ok(artifact(s, moment));
        });
        s.on("/square/artifact/related", (path, query, body) -> {
            JSONObject moment = s.find("moments", "id", StandInServer.body(body).optLong("id"));
            if (moment == null) return StandInServer.error(-1, "no such post");
            JSONObject source = moment.has("refId") ? s.find("moments", "id", moment.opt("refId")) : null;
            JSONArray list = new JSONArray();
            for (JSONObject other : items(s.list("moments"))) {
                if (other.optLong("id") != moment.optLong("id") && other != source
                        && other.optString("supaNo").equals(moment.optString("supaNo"))) list.put(artifact(s, other));
            }
            JSONObject related = new JSONObject().put("list", list);
            if (source != null) related.put("source", artifact(s, source));
            return StandInServer.ok(related);
        });
        s.on("/square/artifact/like", (path, query, body) -> {
            JSONObject req = StandInServer.body(body);
            JSONObject moment = s.find("moments", "id", req.optLong("id"));
            if (moment == null) return StandInServer.error(-1, "no such post");
            String self = self(s);
            JSONObject like = likeOf(s, moment.optLong("id"), self);
            if (req.optInt("like") == 1 && like == null) {
                s.add("likes", new JSONObject().put("artifactId", moment.optLong("id")).put("supaNo", self));
            } else if (req.optInt("like") != 1 && like != null) {
                removeItem(s, "likes", like);
            }
            return StandInServer.ok(artifact(s, moment));
        });
        s.on("/square/artifact/delete", (path, query, body) ->
                StandInServer.ok(new JSONObject().put("removed", s.remove("moments", "id", StandInServer.body(body).optLong("id")) ? 1 : 0)));
        s.on("/cut/v1/top/artifact_list", (path, query, body) -> {
            List<JSONObject> moments = items(s.list("moments"));
            moments.sort(Comparator.comparingInt((JSONObject m) -> likes(s, m.optLong("id"))).reversed());
            JSONArray detail = new JSONArray();
            for (JSONObject m : moments) detail.put(artifact(s, m));
            return StandInServer.ok(new JSONObject().put("topList", topList(2)).put("topDetail", detail));
        });
        s.on("/cut/v1/user/center", (path, query, body) -> {
            JSONObject user = s.find("users", "supaNo", StandInServer.body(body).optString("supaNo"));
            return user == null ? StandInServer.error(-1, "no such user") : StandInServer.ok(user);
        });
        s.on("/square/mission/list", (path, query, body) -> StandInServer.ok(s.list("missions")));
        s.on("/square/mission/detail", (path, query, body) -> {
            JSONObject mission = s.find("missions", "id", StandInServer.body(body).optLong("id"));
            return mission == null ? StandInServer.error(-1, "no such mission") : StandInServer.ok(mission);
        });
        s.on("/square/artifact/list", (path, query, body) -> {
            List<JSONObject> moments = items(s.list("moments"));
            JSONArray list = new JSONArray();
            for (int i = moments.size() - 1; i >= 0; i--) list.put(artifact(s, moments.get(i)));
            return StandInServer.ok(list);
        });
        s.on("/square/moment/upload", (path, query, body) -> {
            // ISO-8859-1 maps each byte to one char, so the file part's bytes survive the split.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int eol = text.indexOf("\r\n");
            if (eol < 0) return StandInServer.error(-1, "no form");
            String boundary = text.substring(0, eol);
            JSONObject item = new JSONObject();
            byte[] picture = null;
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                String headers = part.substring(0, head);
                String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
                int n = headers.indexOf("name=\"");
                if (n < 0) continue;
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                if (headers.contains("filename=")) {
                    picture = value.getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    item.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            if (picture == null || picture.length == 0) return StandInServer.error(-1, "no picture");
            item = s.add("moments", item);
            File file = new File(s.filesDir(), "moments/" + item.get("id") + ".jpg");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), picture);
            item.put("url", s.url() + "files/moments/" + file.getName());
            return StandInServer.ok(item);
        });
    }

    private static List<JSONObject> items(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }

    /** The signed-in client's number ("" when no user record is marked "self"). */
    private static String self(StandInServer s) {
        JSONObject self = s.find("users", "self", true);
        return self == null ? "" : self.optString("supaNo");
    }

    /** Who follows whom: "relations" (from, to) and the client's own follows (the community's "follows"). */
    private static List<JSONObject> edges(StandInServer s) {
        List<JSONObject> edges = items(s.list("relations"));
        for (JSONObject f : items(s.list("follows"))) {
            JSONObject edge = new JSONObject();
            try {
                edges.add(edge.put("from", self(s)).put("to", f.optString("supaNo")));
            } catch (JSONException ignored) {
                // plain strings always go in
            }
        }
        return edges;
    }

    private static boolean follows(StandInServer s, String from, String to) {
        for (JSONObject r : edges(s)) {
            if (r.optString("from").equals(from) && r.optString("to").equals(to)) return true;
        }
        return false;
    }

    private static int fans(StandInServer s, String supaNo) {
        int n = 0;
        for (JSONObject r : edges(s)) if (r.optString("to").equals(supaNo)) n++;
        return n;
    }

    /** How the client sees the user: 1 mutual, 2 none, 3 following, 4 followed by. */
    private static int followStatus(StandInServer s, String supaNo) {
        String self = self(s);
        boolean following = follows(s, self, supaNo);
        boolean followed = follows(s, supaNo, self);
        return following ? (followed ? 1 : 3) : (followed ? 4 : 2);
    }

    private static JSONObject userInfo(StandInServer s, JSONObject user) throws JSONException {
        String supaNo = user.optString("supaNo");
        return new JSONObject().put("supaNo", supaNo).put("userName", user.optString("userName"))
                .put("userIcon", user.optString("userIcon")).put("isCert", user.optInt("isCert"))
                .put("followStatus", followStatus(s, supaNo));
    }

    /** The users on the other side of the user's relations ("to" the user: fans; "from": follows). */
    private static StandInServer.Reply userPage(StandInServer s, JSONObject req, String side, String other) throws JSONException {
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject r : edges(s)) {
            JSONObject user = s.find("users", "supaNo", r.optString(other));
            if (r.optString(side).equals(req.optString("supaNo")) && user != null) users.add(user);
        }
        return page(s, users, Math.max(0, req.optInt("startFrom", 1) - 1), req.optInt("count", 20), 1);
    }

    /** The page (from 0) of the users; "nextFrom" counts pages from first. */
    private static StandInServer.Reply page(StandInServer s, List<JSONObject> users, int page, int count, int first) throws JSONException {
        JSONArray infos = new JSONArray();
        count = Math.max(1, count);
        for (int i = page * count; i < Math.min(users.size(), (page + 1) * count); i++) infos.put(userInfo(s, users.get(i)));
        return StandInServer.ok(new JSONObject().put("userInfos", infos).put("total", users.size())
                .put("nextFrom", page + first + 1).put("isEnd", (page + 1) * count >= users.size() ? 1 : 0));
    }

    private static JSONObject likeOf(StandInServer s, long artifactId, String supaNo) {
        for (JSONObject like : items(s.list("likes"))) {
            if (like.optLong("artifactId") == artifactId && like.optString("supaNo").equals(supaNo)) return like;
        }
        return null;
    }

    private static int likes(StandInServer s, long artifactId) {
        int n = 0;
        for (JSONObject like : items(s.list("likes"))) if (like.optLong("artifactId") == artifactId) n++;
        return n;
    }

    private static void removeItem(StandInServer s, String collection, JSONObject item) {
        s.remove(collection, "id", item.opt("id"));
    }

    /** A post as the app reads it: the record, its likes ("ln", "il": the client's) and its author ("aut"). */
    private static JSONObject artifact(StandInServer s, JSONObject moment) throws JSONException {
        JSONObject artifact = new JSONObject(moment.toString());
        long id = moment.optLong("id");
        artifact.put("ln", likes(s, id)).put("il", likeOf(s, id, self(s)) != null ? 1 : 0);
        JSONObject author = s.find("users", "supaNo", moment.optString("supaNo"));
        if (author != null) {
            artifact.put("aut", new JSONObject().put("id", author.optString("supaNo")).put("nm", author.optString("userName"))
                    .put("hp", author.optString("userIcon")).put("isCert", author.optInt("isCert")));
        }
        return artifact;
    }

    private static JSONObject topList(int type) throws JSONException {
        long now = System.currentTimeMillis();
        return new JSONObject().put("topListId", String.valueOf(type)).put("topListType", type).put("cycleType", 2)
                .put("startTime", now - 7L * 24 * 3600 * 1000).put("endTime", now).put("updateTime", now);
    }
}
