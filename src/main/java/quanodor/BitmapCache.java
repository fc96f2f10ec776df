/*
 * Process-wide singleton over BitmapDiskCache. The first getInstance() sets up the disk cache with
 * the application context, and put/get pass tag-keyed bitmaps straight through. clear() empties
 * the disk cache and drops the instance, so the next getInstance() sets it up again.
 */
package quanodor;

import android.graphics.Bitmap;

import com.fennomex.camera.lite.AppHelper;

public class BitmapCache {

    private static BitmapCache instance;
    private final boolean debugEnabled = false;
    private final String tag = "";

    private BitmapCache() {
        // Any failure in the disk cache setup is swallowed, so the instance is still created.
        try {
            BitmapDiskCache.init(AppHelper.getAppContext());
        } catch (Exception e) {
        }
    }

    public static BitmapCache getInstance() {
        synchronized (BitmapCache.class) {
            if (instance == null) {
                synchronized (BitmapCache.class) {
                    if (instance == null) {
                        instance = new BitmapCache();
                    }
                }
            }
            return instance;
        }
    }

    public void clear() {
        BitmapDiskCache.clear();
        instance = null;
    }

    public void putBitmap(String tag, Bitmap bitmap) {
        BitmapDiskCache.put(tag, bitmap);
    }

    public Bitmap getBitmap(String tag) {
        return BitmapDiskCache.get(tag);

    }
}
