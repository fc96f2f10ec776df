package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part 12's endpoints (the material pages). A material is an item of the store's collection
 * "store_material" (Part06: materialId, materialTypeId, title, des, author, preview, banner, origin,
 * price, topicId; here also "supaNo" of its author, "whRatio", "ln" its likes from others), its
 * topic and category items of "store_classify".
 * <ul>
 * <li>POST /cut/v2/material/detail ("material_id") answers the material as the detail page reads it
 * (id, ti, de, ra, ba, pv, or, c1, c2, c2nm, tp, tpnm, pr, il/ln from Part13's "material_likes", aut).</li>
 * <li>POST /cut/v2/material/related ("id", "materialCount", "artifactCount" when posts are asked)
 * answers the other materials of the same category ("materials") and the square posts made with
 * it ("artifacts": the "moments" whose resource_id is the material).</li>
 * <li>POST /cut/v2/material/delete ("material_id") removes it from the store.</li>
 * <li>POST /cut/v2/material/report keeps the report ("material_id", "type" the reason, one-based,
 * "msg" the text) in "material_reports".</li>
 * </ul>
 */
public class Part12 {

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
        s.on("/cut/v2/material/delete", (path, query, body) -> {
            boolean removed = s.remove("store_material", "materialId", StandInServer.body(body).optString("material_id"));
            return removed ? StandInServer.ok(new JSONObject()) : StandInServer.error(-1, "no such material");
        });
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
