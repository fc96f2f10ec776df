package quanodor;

import com.belsaren.quanodor.free.square.bean.Artifact;
import com.belsaren.quanodor.free.square.bean.Mission;
import com.belsaren.quanodor.free.square.bean.RankData;
import com.belsaren.quanodor.free.square.bean.RankInfo;
import com.belsaren.quanodor.free.square.bean.RelatedArtifact;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * The square's artifacts on the app's server. A moment is posted to square/moment/upload as a
 * multipart form: the picture and the mission, tags, reuse and template fields. A post's page asks
 * square/artifact/detail and /related; like, delete and report post to square/artifact/...; the post
 * rank is cut/v1/top/artifact_list. The square's page lists square/mission/list and square/artifact/list;
 * a mission's link asks square/mission/detail.
 */
public class ArtifactRepository {

    private static ArtifactRepository instance;

    public static synchronized ArtifactRepository getInstance() {
        if (instance == null) {
            instance = new ArtifactRepository();
        }
        return instance;
    }

    /**
     * Uploads the moment picture; a missionId below 0 posts it as a plain moment. Answers the task
     * id for ApiCallback.cancelTask.
     */
    public long uploadMoment(String filePath, long missionId, String tags, long resourceId, String extraId,
                             String reuseEnable, String template, ApiCallback.UploadCallback callback) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("mission_id", String.valueOf(missionId));
        fields.put("tags", tags);
        fields.put("resource_id", String.valueOf(resourceId));
        fields.put("extra_id", extraId);
        fields.put("reuse_enable", reuseEnable);
        fields.put("template", template);
        return ApiCallback.upload(ApiConfig.getBaseUrl() + "square/moment/upload", fields, "file",
                new File(filePath), callback);
    }

    /** Likes (or unlikes) the artifact; answers whether it is now liked. */
    public long like(Artifact artifact, boolean isLike, ApiCallback.Callback2<Boolean> callback) {
        return ApiCallback.request(url("square/artifact/like"),
                (ApiCallback.Params) json -> json.put("id", artifact.getId()).put("like", isLike ? 1 : 0),
                data -> data instanceof JSONObject ? ((JSONObject) data).optInt("il") == 1 : Boolean.valueOf(isLike), callback);
    }

    /** Deletes one's own artifact. */
    public long delete(Artifact artifact, ApiCallback.Callback2<Boolean> callback) {
        return ApiCallback.request(url("square/artifact/delete"), (ApiCallback.Params) json -> json.put("id", artifact.getId()),
                data -> Boolean.TRUE, callback);
    }

    /** The same delete, waiting for the answer: the number of artifacts removed. */
    public int removeArtifact(Artifact artifact) throws UploadException {
        return UploadClient.postJson(url("square/artifact/delete"), json -> {
            put(json, "id", artifact.getId());
            return Unit.INSTANCE;
        }, data -> data instanceof JSONObject ? ((JSONObject) data).optInt("removed", 1) : 1);
    }

    public long getArtifact(long artifactId, ApiCallback.Callback2<Artifact> callback) {
        return ApiCallback.request(url("square/artifact/detail"), (ApiCallback.Params) json -> json.put("id", artifactId),
                data -> new Artifact((JSONObject) data, false), callback);
    }

    /** The post it was made from ("source") and the posts related to it ("list"). */
    public long getTagged(long artifactId, String authorName, ApiCallback.Callback2<RelatedArtifact> callback) {
        return ApiCallback.request(url("square/artifact/related"),
                (ApiCallback.Params) json -> json.put("id", artifactId).put("author", authorName),
                data -> {
                    JSONObject root = (JSONObject) data;
                    JSONObject source = root.optJSONObject("source");
                    return new RelatedArtifact(source == null ? null : new Artifact(source, false), list(root.optJSONArray("list")));
                }, callback);
    }

    /** Reports the artifact with a reason (1-based) and the user's text. */
    public long reportArtifact(Artifact artifact, String reason, String content, ApiCallback.Callback2<Boolean> callback) {
        long missionId = artifact.getMission() == null ? -1 : artifact.getMission().getMissionId();
        return ApiCallback.request(url("square/artifact/report"),
                (ApiCallback.Params) json -> json.put("id", artifact.getId()).put("missionId", missionId).put("reason", reason).put("content", content),
                data -> Boolean.TRUE, callback);
    }

    /** The post rank: the rank's period ("topList") and its artifacts, first place first ("topDetail"). */
    public RankData<Artifact> fetchRankData() throws UploadException {
        return UploadClient.postJson(url("cut/v1/top/artifact_list"), json -> {
            put(json, "pageNum", 0);
            put(json, "pageSize", 100);
            put(json, "cycleType", 2);
            return Unit.INSTANCE;
        }, data -> {
            RankData<Artifact> result = new RankData<>();
            if (data instanceof JSONObject) {
                JSONObject root = (JSONObject) data;
                JSONObject top = root.optJSONObject("topList");
                if (top != null) {
                    result.setRankInfo(new RankInfo(top.optString("topListId"), top.optInt("topListType"), top.optLong("startTime"),
                            top.optLong("endTime"), top.optLong("updateTime"), top.optInt("cycleType")));
                }
                result.setItems(list(root.optJSONArray("topDetail")));
            }
            return result;
        });
    }

    /** The square's current missions, each record with its moments (read as a mission's detail). */
    public long getMissions(ApiCallback.Callback2<List<Mission>> callback) {
        return ApiCallback.request(url("square/mission/list"), (ApiCallback.Params) null, data -> {
            JSONArray array = (JSONArray) data;
            List<Mission> missions = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) missions.add(new Mission(array.getJSONObject(i), false));
            return missions;
        }, callback);
    }

    /** The square's latest posts. */
    public long getArtifacts(ApiCallback.Callback2<List<Artifact>> callback) {
        return ApiCallback.request(url("square/artifact/list"), (ApiCallback.Params) null, data -> list((JSONArray) data), callback);
    }

    /** One mission with its moments. */
    public long getMission(long missionId, ApiCallback.Callback2<Mission> callback) {
        return ApiCallback.request(url("square/mission/detail"), (ApiCallback.Params) json -> json.put("id", missionId),
                data -> new Mission((JSONObject) data, false), callback);
    }

    private static ArrayList<Artifact> list(JSONArray array) {
        ArrayList<Artifact> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) list.add(new Artifact(item, false));
        }
        return list;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    private static String url(String path) {
        return ApiConfig.getBaseUrl() + path;
    }
}
