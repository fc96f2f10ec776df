package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The photo editor's endpoints: its frame list. Each frame is an item of the "frames" store
 * (POST /store/frames) with its category (classifyId, classifyName) and the fields the app's
 * PhotoFrame reads (id, name, previewUrl, zipUrl of a 7z package, isPayed, iconStatus);
 * cut/v3/frame/list answers them grouped by category, in the order they were stored.
 * <p>
 * The sticker store of the editors' sticker panel: categories are items of "store_classify"
 * (classifyId, classifyName, parentId; 0 for a root), stickers items of "store_material"
 * (materialId, title, author, des, preview, origin = the package URL, stickerType, price, topicId =
 * the third-level category, classifyList "root,second,third"). store/v3/classify/list answers the
 * tree (the subtree of oneClassifyId when the request names one, holding only its second-level
 * twoClassifyId when it names that too); store/v3/classify/page answers
 * one page of the topics under twoClassifyId, each with its stickers; store/v3/classify/material
 * one page of the stickers of threeClassifyId, with that topic's "classifyName" (the topic page's title).
 */
public class FrameEndpoints {

    public static void register(StandInServer s) {
        s.on("/cut/v3/frame/list", (path, query, body) -> {
            Map<Integer, JSONObject> groups = new LinkedHashMap<>();
            JSONArray frames = s.list("frames");
            for (int i = 0; i < frames.length(); i++) {
                JSONObject frame = frames.getJSONObject(i);
                int classifyId = frame.optInt("classifyId");
                JSONObject group = groups.get(classifyId);
                if (group == null) {
                    group = new JSONObject().put("classifyId", classifyId)
                            .put("classifyName", frame.optString("classifyName"))
                            .put("frames", new JSONArray());
                    groups.put(classifyId, group);
                }
                group.getJSONArray("frames").put(frame);
            }
            return StandInServer.ok(new JSONObject().put("classifyList", new JSONArray(groups.values())));
        });
        s.on("/store/v3/classify/list", (path, query, body) -> {
            JSONObject request = StandInServer.body(body);
            if (request.has("bannerType")) return HomeEndpoints.banners(s, request.optInt("bannerType"));
            JSONArray tree = new JSONArray();
            if (request.has("oneClassifyId")) {
                JSONObject root = s.find("store_classify", "classifyId", request.getInt("oneClassifyId"));
                JSONObject two = request.has("twoClassifyId") ? s.find("store_classify", "classifyId", request.getInt("twoClassifyId")) : null;
                // With a twoClassifyId (the label tab asks 9007 under 900000) the root lists only that category.
                if (root != null) tree.put(two == null ? node(s, root) : node(s, root).put("list", new JSONArray().put(node(s, two))));
            } else {
                for (JSONObject c : children(s, 0)) tree.put(node(s, c));
            }
            return StandInServer.ok(tree);
        });
        s.on("/store/v3/classify/page", (path, query, body) -> {
            JSONObject request = StandInServer.body(body);
            List<JSONObject> topics = children(s, request.optInt("twoClassifyId"));
            JSONArray page = page(topics, request.optInt("currentPage", 1), request.optInt("pageSize", 10));
            for (int i = 0; i < page.length(); i++) {
                JSONObject topic = page.getJSONObject(i);
                page.put(i, new JSONObject(topic.toString()).put("list", new JSONArray(materials(s, topic.getInt("classifyId")))));
            }
            return StandInServer.ok(pageData(request, topics.size(), page));
        });
        s.on("/store/v3/classify/material", (path, query, body) -> {
            JSONObject request = StandInServer.body(body);
            List<JSONObject> items = materials(s, request.optInt("threeClassifyId"));
            JSONArray page = page(items, request.optInt("currentPage", 1), request.optInt("pageSize", 10));
            JSONObject topic = s.find("store_classify", "classifyId", request.optInt("threeClassifyId"));
            return StandInServer.ok(pageData(request, items.size(), page).put("classifyName", topic == null ? "" : topic.optString("classifyName")));
        });
    }

    private static List<JSONObject> children(StandInServer s, int parentId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = s.list("store_classify");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("parentId") == parentId) out.add(all.getJSONObject(i));
        }
        return out;
    }

    private static JSONObject node(StandInServer s, JSONObject c) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject child : children(s, c.getInt("classifyId"))) list.put(node(s, child));
        return new JSONObject(c.toString()).put("list", list);
    }

    private static List<JSONObject> materials(StandInServer s, int topicId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = s.list("store_material");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("topicId") == topicId) out.add(all.getJSONObject(i));
        }
        return out;
    }

    private static JSONArray page(List<JSONObject> items, int pageNo, int pageSize) {
        JSONArray out = new JSONArray();
        // A page size of 0 or less (the store's topic page sends -1) asks for all items.
        if (pageSize <= 0) pageSize = Math.max(items.size(), 1);
        for (int i = (pageNo - 1) * pageSize; i >= 0 && i < items.size() && i < pageNo * pageSize; i++) out.put(items.get(i));
        return out;
    }

    private static JSONObject pageData(JSONObject request, int total, JSONArray page) throws JSONException {
        return new JSONObject().put("pageSize", request.optInt("pageSize", 10)).put("totalCount", total)
                .put("currentPageNo", request.optInt("currentPage", 1)).put("dataList", page);
    }
}
