package standin.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part 05's endpoints: the picture collections of the cutout editor's legacy background tab. A
 * collection is an item of "unsplash_collections" (classifyId, classifyName); a picture an item of
 * "unsplash_photos" with its collectionId and the fields the store's sticker pages read (materialId,
 * classifyList, threeClassifyName, title, author, preview, origin = the file, price). unsplash/collections answers the collections,
 * unsplash/collection/photos one page of a collection's pictures, unsplash/photos (a picture's
 * download report) only acknowledges.
 */
public class Part05 {

    public static void register(StandInServer s) {
        s.on("/unsplash/collections", (path, query, body) -> StandInServer.ok(s.list("unsplash_collections")));
        s.on("/unsplash/collection/photos", (path, query, body) -> {
            JSONObject request = StandInServer.body(body);
            List<JSONObject> photos = new ArrayList<>();
            JSONArray all = s.list("unsplash_photos");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optInt("collectionId") == request.optInt("collectionId")) photos.add(all.getJSONObject(i));
            }
            int pageNo = request.optInt("currentPage", 1);
            int pageSize = request.optInt("pageSize", 10);
            JSONArray page = new JSONArray();
            for (int i = (pageNo - 1) * pageSize; i >= 0 && i < photos.size() && i < pageNo * pageSize; i++) page.put(photos.get(i));
            return StandInServer.ok(new JSONObject().put("pageSize", pageSize).put("totalCount", photos.size())
                    .put("currentPageNo", pageNo).put("dataList", page));
        });
        s.on("/unsplash/photos", (path, query, body) -> StandInServer.ok(new JSONObject()));
    }

    private Part05() {
    }
}
