/*
 * Builds file-system locations for downloaded store resources. getStoreDir settles on a root
 * folder once and remembers it in the default shared preferences. getResourceDirPath appends a
 * per-type subfolder to that root, and getResourceFileName adds a per-type extension to a name.
 * getResourceDirPath calls getStoreDir on every branch, so each lookup also re-creates the root
 * directory if it has been deleted.
 */
package quanodor;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.fennomex.camera.lite.store.mode.StoreItemType;
import com.fennomex.camera.lite.utils.FileUtils2;

import java.io.File;

public class ResourcePaths {
    /**
     * Maps a resource type code to its folder under the store root. Unknown codes fall through to
     * "quanodor_cut", so they share that folder with 800000.
     */
    public static String getResourceDirPath(Context context, int type) {
        String storeDir;
        switch (type) {
            case StoreItemType.PUZZLE_BG:
                storeDir = getStoreDir(context) + File.separator + "quanodor_puzzle_bg";
                break;
            case StoreItemType.FILTER:
                storeDir = getStoreDir(context) + File.separator + "quanodor_filter";
                break;
            case StoreItemType.STORY_TEMPLATE:
                storeDir = getStoreDir(context) + File.separator + "quanodor_story_template";
                break;
            case StoreItemType.STORY_HISTORY:
                storeDir = getStoreDir(context) + File.separator + "quanodor_story_history";
                break;
            case StoreItemType.STORY_VIDEO:
                storeDir = getStoreDir(context) + File.separator + "quanodor_story_video";
                break;
            case StoreItemType.CUTOUT:
                storeDir = getStoreDir(context) + File.separator + "quanodor_cut";
                break;
            case StoreItemType.SOLID_STICKER:
                storeDir = getStoreDir(context) + File.separator + "quanodor_sticker";
                break;
            case StoreItemType.SOLID_STATUS:
                storeDir = getStoreDir(context) + File.separator + "quanodor_status";
                break;
            case StoreItemType.SOLID_FACE_SWAP:
                storeDir = getStoreDir(context) + File.separator + "quanodor_face_swap";
                break;
            case StoreItemType.FRAME:
                storeDir = getStoreDir(context) + File.separator + "quanodor_frame";
                break;
            // These three codes share the "quanodor_spiral" folder. Only the file extension from
            // getResourceFileName keeps their files apart.
            case StoreItemType.SPIRAL:
            case StoreItemType.EFFECTS:
            case StoreItemType.MASK:
                storeDir = getStoreDir(context) + File.separator + "quanodor_spiral";
                break;
            case StoreItemType.SOLID_UNSPLASH:
                storeDir = getStoreDir(context) + File.separator + "quanodor_unsplash";
                break;
            default:
                storeDir = getStoreDir(context) + File.separator + "quanodor_cut";
                break;
        }
        return storeDir;
    }

    /**
     * Example: name "abc" with FILTER gives "abc.7z", with STORY_TEMPLATE "abc.zip", and with
     * CUTOUT or any type not listed "abc.img". EFFECTS and MASK both give ".png" and share one
     * folder, so the same name under either type gives the same path.
     */
    public static String getResourceFileName(String name, int type) {
        if (type == StoreItemType.FILTER || type == StoreItemType.SOLID_FACE_SWAP || type == StoreItemType.FRAME || type == StoreItemType.SPIRAL) {
            return name + ".7z";
        }
        if (type == StoreItemType.STORY_TEMPLATE) {
            return name + ".zip";
        }
        if (type == StoreItemType.STORY_VIDEO) {
            return name + ".v";
        }
        if (type == StoreItemType.EFFECTS || type == StoreItemType.MASK) {
            return name + ".png";
        }
        return name + ".img";
    }

    // Resolves the store root once, prefers non-removable external storage, and persists the choice.
    public static synchronized String getStoreDir(Context context) {
        File externalFilesDir;
        // An empty string means no root has been saved yet; any saved value is used as is, without
        // checking the storage state again.
        String readStoreRootPath = readStoreRootPath(context);
        if ("".equals(readStoreRootPath)) {
            // External app storage is used only when it is mounted, not removable, and
            // getExternalFilesDir returns a directory; otherwise the check at 580 falls back to
            // internal files.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && !Environment.isExternalStorageRemovable() && (externalFilesDir = context.getExternalFilesDir(null)) != null) {
                readStoreRootPath = externalFilesDir.getPath();
            }
            if ("".equals(readStoreRootPath)) {
                readStoreRootPath = context.getFilesDir().getPath();
            }
            // For example, an external files dir of ".../files" becomes ".../files/store".
            readStoreRootPath = readStoreRootPath + File.separator + "store";
            // Saved so later calls return the same root even if the storage state changes.
            saveStoreRootPath(context, readStoreRootPath);
        }
        if (!FileUtils2.exists(readStoreRootPath)) {
            FileUtils2.mkdirs(readStoreRootPath);
        }
        return readStoreRootPath;
    }

    private static String readStoreRootPath(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_store_res_root_path", "");
    }

    private static void saveStoreRootPath(Context context, String path) {
        // apply writes to disk in the background, but the value is visible at once to the next
        // read in this process.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_store_res_root_path", path).apply();
    }
}
