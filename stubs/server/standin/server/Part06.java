package standin.server;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part 06's endpoints: the photo editor's frame list. Each frame is an item of the "frames" store
 * (POST /store/frames) with its category (classifyId, classifyName) and the fields the app's
 * PhotoFrame reads (id, name, previewUrl, zipUrl of a 7z package, isPayed, iconStatus);
 * cut/v3/frame/list answers them grouped by category, in the order they were stored.
 */
public class Part06 {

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
    }
}
