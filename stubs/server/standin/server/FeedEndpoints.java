package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The endpoints (the save page's feed, also the home feed's): POST /feed/v1/getPage pages the collection "feed"
 * (items as the feed lists them, "dt" 1 a material, 2 an artifact, 3 a template; a test or POST /store/feed adds
 * them), keeping the requested "dataType"s, "pageSize" items from page "currentPage" (0 = first;
 * a load-more, "downOrUp" 0, that asks page 0 names its page in "batchId", as the home feed does).
 * Answers the next page to ask for as "currentPage", "ie" 1 on the last page, the "batchId" and
 * the "items". POST /cut/v2/material/like ("material_id", "op" 1 like / 0 unlike) keeps the state in
 * "material_likes" and on the material's "feed" record ("il" liked, "ln" like count), so a later
 * page reads it back; answers "ls", the state now.
 */
public class FeedEndpoints {

    public static void register(StandInServer s) {
        s.on("/feed/v1/getPage", (path, query, body) -> {
            JSONObject request = StandInServer.body(body);
            long page = request.optLong("currentPage", 0L);
            // The home feed (FeedRepository) asks page 0 and, loading more ("downOrUp" 0), carries
            // its cursor (the last answer's "currentPage") in "batchId".
            if (page == 0 && request.optInt("downOrUp", 1) == 0) page = request.optLong("batchId");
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
        s.on("/cut/v2/material/like", (path, query, body) -> {
            JSONObject request = StandInServer.body(body);
            long id = request.getLong("material_id");
            boolean like = request.optInt("op") == 1;
            synchronized (s) {
                JSONObject state = s.find("material_likes", "material_id", id);
                if (state == null) state = s.add("material_likes", new JSONObject().put("material_id", id));
                JSONObject material = null;
                JSONArray feed = s.list("feed");
                for (int i = 0; material == null && i < feed.length(); i++) {
                    JSONObject item = feed.getJSONObject(i);
                    if (item.optInt("dt") == 1 && item.optLong("id") == id) material = item;
                }
                if (material != null && material.optInt("il") == 1 != like) {
                    material.put("il", like ? 1 : 0).put("ln", Math.max(0, material.optLong("ln") + (like ? 1 : -1)));
                }
                state.put("like", like ? 1 : 0);
            }
            return StandInServer.ok(new JSONObject().put("ls", like ? 1 : 0));
        });
    }
}
