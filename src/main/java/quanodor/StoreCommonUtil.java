package quanodor;

import android.content.Context;

/** The resource folders and file names under the names the downloaders use. */
public class StoreCommonUtil extends ResourcePaths {

    public static String getDownloadDirPath(Context context, int type) {
        return getResourceDirPath(context, type);
    }

    public static String getDownloadFilePath(Context context, int type) {
        return getResourceDirPath(context, type);
    }

    public static String getDownloadFileName(String id, int type) {
        return getResourceFileName(id, type);
    }
}
