/*
 * Gives one shared access point to the static BitmapDiskCache and forwards each keyed operation to
 * it. The first getInstance builds the instance, which initializes the disk cache with the
 * application's global context. release clears the cache and drops the instance, so the next
 * getInstance initializes the cache again.
 */
package quanodor;

import android.graphics.Bitmap;

import com.belsaren.quanodor.free.CameraApp;

public class BitmapCacheManager {
    private static BitmapCacheManager instance = null;

    private final String cacheDir = "";

    private final boolean initialized = false;

    /**
     * Any exception thrown by init is swallowed, and the instance is still created.
     */
    private BitmapCacheManager() {
        try {
            BitmapDiskCache.init(CameraApp.getGlobalContext());
        } catch (Exception ignored) {

        }
    }

    public static BitmapCacheManager getInstance() {
        synchronized (BitmapCacheManager.class) {
            if (instance == null) {
                synchronized (BitmapCacheManager.class) {
                    if (instance == null) {
                        instance = new BitmapCacheManager();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * The cache is cleared before the reference is dropped, so any later caller that still holds
     * this instance works on an emptied cache.
     */
    public void release() {
        BitmapDiskCache.clear();
        instance = null;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        BitmapDiskCache.put(key, bitmap);
    }

    public void putBitmapPersistent(String key, Bitmap bitmap) {
        BitmapDiskCache.putPersistent(key, bitmap);
    }

    public Bitmap getBitmap(String key) {
        return BitmapDiskCache.get(key);
    }

    /**
     * A null key is ignored instead of being passed on.
     */
    public void removeBitmap(String key) {
        if (key == null) {
            return;
        }
        BitmapDiskCache.remove(key);
    }

    public boolean hasBitmap(String key) {
        return BitmapDiskCache.has(key);
    }
}
