package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The endpoints: the online filter list (cut/v3/filter/list) that FilterManager asks for
 * with the posted "type" (1 the editors' filters, 16 the camera's). A category is an item of the
 * "filter_classify" collection with its type and the fields FilterManager.parseFilters reads
 * (classifyId, classifyName, filters: id, name, previewUrl, zipUrl = a file under /files/ ...);
 * the answer holds the categories of the asked type as "classifyList".
 */
public class FilterEndpoints {

    public static void register(StandInServer s) {
        s.on("/cut/v3/filter/list", (path, query, body) -> {
            int type = StandInServer.body(body).optInt("type", 1);
            JSONArray all = s.list("filter_classify");
            JSONArray classifyList = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optInt("type", 1) == type) classifyList.put(all.getJSONObject(i));
            }
            return StandInServer.ok(new JSONObject().put("classifyList", classifyList));
        });
    }

    private FilterEndpoints() {
    }
}
