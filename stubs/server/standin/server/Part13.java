package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part 13's endpoint (the save page's feed): POST /feed/v1/getPage pages the collection "feed"
 * (items as the feed lists them, "dt" 1 a material, 2 an artifact; a test or POST /store/feed adds
 * them), keeping the requested "dataType"s, "pageSize" items from page "currentPage" (0 = first).
 * Answers the next page to ask for as "currentPage", "ie" 1 on the last page, the "batchId" and
 * the "items".
 */
public class Part13 {

    public static void register(StandInServer s) {
        s.on("/feed/v1/getPage", (path, query, body) -> {
            JSONObject request = StandInServer.body(body);
            long page = request.optLong("currentPage", 0L);
            int size = Math.max(1, request.optInt("pageSize", 20));
            JSONArray types = request.optJSONArray("dataType");
            JSONArray all = s.list("feed");
            JSONArray kept = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                boolean wanted = types == null;
                for (int t = 0; !wanted && t < types.length(); t++) wanted = types.optInt(t) == item.optInt("dt");
                if (wanted) kept.put(item);
            }
            JSONArray items = new JSONArray();
            long from = page * size;
            for (long i = from; i < Math.min(kept.length(), from + size); i++) items.put(kept.get((int) i));
            JSONObject data = new JSONObject()
                    .put("currentPage", page + 1)
                    .put("ie", from + size >= kept.length() ? 1 : 0)
                    .put("batchId", page == 0 ? all.length() : request.optLong("batchId"))
                    .put("items", items);
            return StandInServer.ok(data);
        });
    }
}
