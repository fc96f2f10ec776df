/*
 * Writes a bitmap under a "/Sticker/" path on a background thread, then reports success or failure
 * to a callback on the UI thread.
 */
package quanodor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import bolts.Task;

import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.MediaSaver;

import java.io.File;

public class StickerImageSaver {

    public interface SaveCallback {
        void onSaved();

        void onFailed();
    }

    /**
     * Save sticker bitmap to file in background
     */
    public static void saveStickerImage(final Context context, final Bitmap bitmap, final SaveCallback callback) {
        Task.callInBackground(() -> writeStickerFile(context, bitmap))
                .continueWith(task -> notifySaveResult(callback, task), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * After a successful save, the file is also passed to MediaSaver and announced with a
     * media-scan broadcast. It returns the path, or null when saving failed.
     */
    private static String writeStickerFile(Context context, Bitmap bitmap) throws Exception {
        String path = FileUtils2.buildFilePath(context, "/Sticker/");
        boolean saved = BitmapSaver.save(bitmap, path);
        if (saved) {
            File file = new File(path);
            MediaSaver.savePng(file, context, bitmap.getWidth(), bitmap.getHeight(), 0);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return saved ? path : null;
    }

    /**
     * Runs on the UI thread; a non-null path leads to onSaved, and a null result to onFailed. A
     * null callback is allowed.
     */
    private static Object notifySaveResult(SaveCallback callback, Task task) throws Exception {
        if (task.isFaulted() && callback != null) {
            callback.onFailed();
        }
        Object result = task.getResult();
        if (result != null) {
            if (callback != null) {
                callback.onSaved();
            }
        } else {
            if (callback != null) {
                callback.onFailed();
            }
        }
        return null;
    }
}
