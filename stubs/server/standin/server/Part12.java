package standin.server;

import org.json.JSONObject;

/**
 * Part 12's endpoint (the material report screen): POST /cut/v2/material/report keeps the report
 * ("material_id", "type" the reason, one-based, "msg" the text) in the collection
 * "material_reports" and answers ok.
 */
public class Part12 {

    public static void register(StandInServer s) {
        s.on("/cut/v2/material/report", (path, query, body) -> {
            JSONObject request = StandInServer.body(body);
            s.add("material_reports", new JSONObject().put("material_id", request.optLong("material_id"))
                    .put("type", request.optString("type")).put("msg", request.optString("msg")));
            return StandInServer.ok(new JSONObject());
        });
    }
}
