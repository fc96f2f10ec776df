package quanodor;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The square's artifacts on the app's server. A moment is posted to square/moment/upload as a
 * multipart form: the picture and the mission, tags, reuse and template fields.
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
}
