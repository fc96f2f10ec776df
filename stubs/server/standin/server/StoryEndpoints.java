package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The story editor's endpoint (the story templates). Templates live in the collection "story_templates",
 * each the app's template record (id, name, staticUrl, dynamicUrl, templateUrl, isPayed, price,
 * iconStatus, width, height, ratio, isDynamicTemplate) with "classifyId", in the order stored.
 * cut/v3/story/template/list answers the templates of "classifyId" from the cursor "startFrom"
 * (the count already sent), at most "num": "templateList", "nextFrom" (the next cursor), "isEnd"
 * (1 on the last page) and "total".
 */
public class StoryEndpoints {

    public static void register(StandInServer s) {
        s.on("/cut/v3/story/template/list", (path, query, body) -> {
            JSONObject request = StandInServer.body(body);
            long classifyId = request.optLong("classifyId");
            int from = request.optInt("startFrom");
            int num = request.optInt("num", 20);
            JSONArray all = s.list("story_templates");
            JSONArray matching = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject template = all.getJSONObject(i);
                if (template.optLong("classifyId") == classifyId) matching.put(template);
            }
            JSONArray page = new JSONArray();
            for (int i = from; i < matching.length() && page.length() < num; i++) page.put(matching.get(i));
            int next = from + page.length();
            return StandInServer.ok(new JSONObject().put("templateList", page).put("nextFrom", next)
                    .put("isEnd", next >= matching.length() ? 1 : 0).put("total", matching.length()));
        });
    }
}
