package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The endpoints, on the stand-in's store:
 * POST /crash/upload (HeraCrashService's CrashUploader) keeps the posted crash report in the
 * collection "crash_reports" (GET /store/crash_reports lists them) and answers it.
 * POST /ace/getBannerInfo answers the promotions of the asked "bannerType" (0 home banners, 2 course,
 * 3 feed tags, 4 the home dialog, 5 feed cards) from the collection "banners" (each record carries
 * its "bannerType" beside the banner's own fields) as {"list", "totalCount"}; the store's banner
 * request (POST /store/v3/classify/list with a "bannerType", FrameEndpoints's path) answers the same.
 * POST /cut/v4/cutout/template/classify/list pages the collection "template_classify"
 * ({"classifyId", "classifyName"}) from "c_startFrom", "c_num" at a time, each with its templates
 * (its own "templates", else collection "templates", records with the "classifyId"; "t_num" of them, -1 all) as
 * {"classifyList", "total", "nextFrom", "isEnd"}; POST /cut/v4/cutout/template/list pages one
 * category's templates ("classifyId", "startFrom", "num" -1 all) as {"templateList", ...}.
 */
public class HomeEndpoints {

    public static void register(StandInServer s) {
        s.on("/crash/upload", (path, query, body) -> StandInServer.ok(s.add("crash_reports", StandInServer.body(body))));
        s.on("/ace/getBannerInfo", (path, query, body) -> banners(s, StandInServer.body(body).optInt("bannerType")));
        s.on("/cut/v4/cutout/template/classify/list", (path, query, body) -> {
            JSONObject request = StandInServer.body(body);
            JSONArray all = s.list("template_classify");
            int from = request.optInt("c_startFrom");
            int num = request.optInt("c_num", 15);
            int end = num < 0 ? all.length() : Math.min(all.length(), from + num);
            JSONArray page = new JSONArray();
            for (int i = from; i < end; i++) {
                JSONObject category = new JSONObject(all.getJSONObject(i).toString());
                // A category record may carry its templates itself; else they come from "templates".
                if (!category.has("templates")) {
                    category.put("templates", templatesOf(s, category.optLong("classifyId"), 0, request.optInt("t_num", -1)));
                }
                page.put(category);
            }
            return StandInServer.ok(new JSONObject().put("classifyList", page).put("total", all.length())
                    .put("nextFrom", end).put("isEnd", end >= all.length() ? 1 : 0));
        });
        s.on("/cut/v4/cutout/template/list", (path, query, body) -> {
            JSONObject request = StandInServer.body(body);
            long classifyId = request.optLong("classifyId");
            int from = request.optInt("startFrom");
            JSONArray all = templatesOf(s, classifyId, 0, -1);
            JSONArray page = templatesOf(s, classifyId, from, request.optInt("num", -1));
            int end = from + page.length();
            return StandInServer.ok(new JSONObject().put("templateList", page).put("total", all.length())
                    .put("nextFrom", end).put("isEnd", end >= all.length() ? 1 : 0));
        });
    }

    /** The promotions of a banner type, as {"list", "totalCount"} (also the store's banner request, FrameEndpoints). */
    static StandInServer.Reply banners(StandInServer s, int type) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray all = s.list("banners");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("bannerType") == type) list.put(all.get(i));
        }
        return StandInServer.ok(new JSONObject().put("list", list).put("totalCount", list.length()));
    }

    /** The category's templates from the from-th on, num of them (-1 all). */
    private static JSONArray templatesOf(StandInServer s, long classifyId, int from, int num) throws Exception {
        JSONArray all = s.list("templates");
        JSONArray kept = new JSONArray();
        int seen = 0;
        for (int i = 0; i < all.length() && (num < 0 || kept.length() < num); i++) {
            JSONObject template = all.getJSONObject(i);
            if (template.optLong("classifyId") == classifyId && seen++ >= from) kept.put(template);
        }
        return kept;
    }
}
