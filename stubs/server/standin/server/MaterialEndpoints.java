package standin.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The endpoints (the material pages). A material is an item of the store's collection
 * "store_material" (FrameEndpoints: materialId, materialTypeId, title, des, author, preview, banner, origin,
 * price, topicId; here also "supaNo" of its author, "whRatio", "ln" its likes from others), its
 * topic and category items of "store_classify".
 * <ul>
 * <li>POST /cut/v2/material/detail ("material_id") answers the material as the detail page reads it
 * (id, ti, de, ra, ba, pv, or, c1, c2, c2nm, tp, tpnm, pr, il/ln from FeedEndpoints's "material_likes", aut).</li>
 * <li>POST /cut/v2/material/related ("id", "materialCount", "artifactCount" when posts are asked)
 * answers the other materials of the same category ("materials") and the square posts made with
 * it ("artifacts": the "moments" whose resource_id is the material).</li>
 * <li>POST /cut/v2/material/delete ("material_id") removes it from the store.</li>
 * <li>POST /cut/v2/material/mine ("supaNo", "startFrom" the index to start at, "count", "status"
 * when only that review state is asked) answers a page of the user's materials ("materials",
 * "total", "nextFrom", "offset", "isEnd").</li>
 * <li>POST /cut/v2/classify/list ("oneClassifyId" a list of root ids) answers those roots of the
 * store's tree, each node's children under "child" (the upload's topics are the third level).</li>
 * <li>POST /cut/v2/material/upload takes one picture of an upload as a multipart form (part
 * "file"; "sequence_id", "primary_classify_id" the category, "second_classify_id", "subject_id"
 * the topic, "user_tag", "file_sign" the picture's MD5): refused without a picture, a category or
 * a matching sign; the picture is kept under filesDir/materials/ and the fields in
 * "material_uploads". POST /cut/v2/material/finish ("sequence_id", "status" "1" OK) adds the
 * sequence's pictures to the store as materials of the category and topic (author: the account
 * the sequence id starts with, its name from SquareEndpoints's "users"); another status drops them.</li>
 * <li>POST /unsplash/search/photos ("query", "currentPage" from 1, "pageSize") answers a page of
 * BackgroundPhotoEndpoints's "unsplash_photos" whose title, description, author or collection name holds the query
 * (any case), as the store's search reads them (id, title, des, preview, res = the file, author).</li>
 * <li>POST /cut/v2/material/report keeps the report ("material_id", "type" the reason, one-based,
 * "msg" the text) in "material_reports".</li>
 * </ul>
 */
public class MaterialEndpoints {

    public static void register(StandInServer s) {
        s.on("/cut/v2/material/report", (path, query, body) -> {
            JSONObject request = StandInServer.body(body);
            s.add("material_reports", new JSONObject().put("material_id", request.optLong("material_id"))
                    .put("type", request.optString("type")).put("msg", request.optString("msg")));
            return StandInServer.ok(new JSONObject());
        });
        s.on("/cut/v2/material/detail", (path, query, body) -> {
            JSONObject material = s.find("store_material", "materialId", StandInServer.body(body).optString("material_id"));
            return material == null ? StandInServer.error(-1, "no such material") : StandInServer.ok(detail(s, material));
        });
        s.on("/cut/v2/material/related", (path, query, body) -> {
            JSONObject request = StandInServer.body(body);
            String id = request.optString("id");
            JSONObject material = s.find("store_material", "materialId", id);
            if (material == null) return StandInServer.error(-1, "no such material");
            long category = secondClassify(s, material);
            JSONArray materials = new JSONArray();
            JSONArray all = s.list("store_material");
            for (int i = 0; i < all.length() && materials.length() < request.optInt("materialCount", 10); i++) {
                JSONObject other = all.getJSONObject(i);
                if (!id.equals(other.optString("materialId")) && secondClassify(s, other) == category) {
                    materials.put(detail(s, other));
                }
            }
            JSONArray artifacts = new JSONArray();
            JSONArray moments = s.list("moments");
            for (int i = 0; i < moments.length() && artifacts.length() < request.optInt("artifactCount", 0); i++) {
                JSONObject moment = moments.getJSONObject(i);
                if (id.equals(moment.optString("resource_id"))) {
                    artifacts.put(new JSONObject().put("id", moment.optLong("id")).put("tn", moment.optString("url")));
                }
            }
            return StandInServer.ok(new JSONObject().put("materials", materials).put("artifacts", artifacts));
        });
        s.on("/cut/v2/classify/list", (path, query, body) -> {
            JSONArray roots = StandInServer.body(body).optJSONArray("oneClassifyId");
            JSONArray tree = new JSONArray();
            for (int i = 0; roots != null && i < roots.length(); i++) {
                JSONObject root = s.find("store_classify", "classifyId", roots.optLong(i));
                if (root != null) tree.put(node(s, root));
            }
            return StandInServer.ok(tree);
        });
        s.on("/cut/v2/material/upload", (path, query, body) -> {
            JSONObject fields = new JSONObject();
            byte[] picture = form(body, fields);
            if (picture == null || picture.length == 0) return StandInServer.error(-1, "no picture");
            if (fields.optLong("primary_classify_id") <= 0) return StandInServer.error(-2, "no category");
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(picture)) md5.append(String.format("%02x", b));
            if (!md5.toString().equals(fields.optString("file_sign"))) return StandInServer.error(-3, "bad sign");
            JSONObject upload = s.add("material_uploads", fields);
            File file = new File(s.filesDir(), "materials/" + upload.get("id") + ".jpg");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), picture);
            upload.put("url", s.url() + "files/materials/" + file.getName());
            return StandInServer.ok(new JSONObject());
        });
        s.on("/cut/v2/material/finish", (path, query, body) -> {
            JSONObject request = StandInServer.body(body);
            String sequence = request.optString("sequence_id");
            String supaNo = sequence.contains("-") ? sequence.substring(0, sequence.indexOf('-')) : "";
            JSONObject user = s.find("users", "supaNo", supaNo);
            while (true) {
                JSONObject upload = s.find("material_uploads", "sequence_id", sequence);
                if (upload == null) break;
                s.remove("material_uploads", "id", upload.get("id"));
                if (!"1".equals(request.optString("status"))) continue;
                JSONObject material = s.add("store_material", new JSONObject()
                        .put("materialTypeId", upload.optLong("primary_classify_id"))
                        .put("topicId", upload.optLong("subject_id")).put("user_tag", upload.optString("user_tag"))
                        .put("preview", upload.getString("url")).put("banner", upload.getString("url"))
                        .put("origin", upload.getString("url")).put("supaNo", supaNo)
                        .put("author", user == null ? supaNo : user.optString("userName")));
                material.put("materialId", material.get("id"));
            }
            return StandInServer.ok(new JSONObject());
        });
        s.on("/unsplash/search/photos", (path, query, body) -> {
            JSONObject request = StandInServer.body(body);
            String words = request.optString("query").toLowerCase(java.util.Locale.ROOT);
            java.util.List<JSONObject> found = new java.util.ArrayList<>();
            JSONArray all = s.list("unsplash_photos");
            for (int i = 0; i < all.length(); i++) {
                JSONObject photo = all.getJSONObject(i);
                String text = String.join(" ", photo.optString("title"), photo.optString("des"),
                        photo.optString("author"), photo.optString("threeClassifyName")).toLowerCase(java.util.Locale.ROOT);
                if (!words.isEmpty() && text.contains(words)) found.add(photo);
            }
            int pageNo = request.optInt("currentPage", 1);
            int pageSize = request.optInt("pageSize", 20);
            JSONArray page = new JSONArray();
            for (int i = (pageNo - 1) * pageSize; i >= 0 && i < found.size() && i < pageNo * pageSize; i++) {
                JSONObject photo = found.get(i);
                page.put(new JSONObject().put("id", photo.optString("materialId")).put("title", photo.optString("title"))
                        .put("des", photo.optString("des")).put("preview", photo.optString("preview"))
                        .put("res", photo.optString("origin")).put("author", photo.optString("author")));
            }
            return StandInServer.ok(new JSONObject().put("pageSize", pageSize).put("totalCount", found.size())
                    .put("currentPageNo", pageNo).put("dataList", page));
        });
        s.on("/cut/v2/material/mine", (path, query, body) -> {
            JSONObject request = StandInServer.body(body);
            java.util.List<JSONObject> mine = new java.util.ArrayList<>();
            JSONArray all = s.list("store_material");
            for (int i = 0; i < all.length(); i++) {
                JSONObject material = all.getJSONObject(i);
                if (request.optString("supaNo").equals(material.optString("supaNo"))
                        && (!request.has("status") || request.optInt("status") == material.optInt("status", 1))) {
                    mine.add(material);
                }
            }
            int from = (int) Math.max(0, request.optLong("startFrom"));
            int to = Math.min(mine.size(), from + Math.max(1, request.optInt("count", 20)));
            JSONArray page = new JSONArray();
            for (int i = from; i < to; i++) page.put(detail(s, mine.get(i)));
            return StandInServer.ok(new JSONObject().put("materials", page).put("total", mine.size())
                    .put("nextFrom", to).put("offset", 0).put("isEnd", to >= mine.size() ? 1 : 0));
        });
        s.on("/cut/v2/material/delete", (path, query, body) -> {
            boolean removed = s.remove("store_material", "materialId", StandInServer.body(body).optString("material_id"));
            return removed ? StandInServer.ok(new JSONObject()) : StandInServer.error(-1, "no such material");
        });
    }

    private static JSONObject node(StandInServer s, JSONObject c) throws JSONException {
        JSONArray child = new JSONArray();
        JSONArray all = s.list("store_classify");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optLong("parentId") == c.optLong("classifyId")) child.put(node(s, all.getJSONObject(i)));
        }
        return new JSONObject(c.toString()).put("child", child);
    }

    /** Reads a multipart form: its text fields into fields; answers the file part's bytes, or null. */
    private static byte[] form(byte[] body, JSONObject fields) throws JSONException {
        // ISO-8859-1 maps each byte to one char, so the file part's bytes survive the split.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        if (eol < 0) return null;
        byte[] file = null;
        for (String part : text.split(java.util.regex.Pattern.quote(text.substring(0, eol)))) {
            int head = part.indexOf("\r\n\r\n");
            int n = part.indexOf("name=\"");
            if (head < 0 || n < 0 || n > head) continue;
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            byte[] value = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) {
                file = value;
            } else {
                fields.put(name, new String(value, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static long secondClassify(StandInServer s, JSONObject material) {
        JSONObject topic = s.find("store_classify", "classifyId", material.optLong("topicId"));
        return topic == null ? 0 : topic.optLong("parentId");
    }

    /** The store's material as MaterialBean reads it. */
    static JSONObject detail(StandInServer s, JSONObject m) throws JSONException {
        JSONObject topic = s.find("store_classify", "classifyId", m.optLong("topicId"));
        JSONObject second = topic == null ? null : s.find("store_classify", "classifyId", topic.optLong("parentId"));
        JSONObject like = s.find("material_likes", "material_id", m.optString("materialId"));
        boolean liked = like != null && like.optInt("like") == 1;
        return new JSONObject().put("id", m.getLong("materialId")).put("ti", m.optString("title"))
                .put("de", m.optString("des")).put("ra", m.optDouble("whRatio", 1.0))
                .put("ba", m.optString("banner", m.optString("preview"))).put("pv", m.optString("preview"))
                .put("or", m.optString("origin")).put("c1", m.optLong("materialTypeId"))
                .put("c2", second == null ? 0 : second.optLong("classifyId"))
                .put("c2nm", second == null ? "" : second.optString("classifyName"))
                .put("tp", m.optLong("topicId")).put("tpnm", topic == null ? "" : topic.optString("classifyName"))
                .put("st", m.optInt("stickerType")).put("pr", m.optInt("price"))
                .put("il", liked ? 1 : 0).put("ln", m.optLong("ln") + (liked ? 1 : 0))
                .put("status", m.optInt("status", 1))
                .put("aut", new JSONObject().put("id", m.optString("supaNo")).put("nm", m.optString("author")));
    }
}
