package quanodor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps of the edit layers by key: kept in memory and written as PNG files, so that undo and
 * redo can bring back a bitmap that memory no longer holds. put() writes under the cache dir,
 * which clear() empties; putPersistent() writes under the files dir, which clear() keeps.
 */
public class BitmapDiskCache {
    /** Name of the cache-dir folder of the layer bitmaps (DiskCacheHelper.getDir finds it). */
    public static final String CACHE_NAME = "layer_bitmaps";
    private static final Map<String, Bitmap> memory = new HashMap<>();
    private static File cacheDir;
    private static File persistentDir;

    public static synchronized void init(Context context) {
        cacheDir = new File(context.getCacheDir(), CACHE_NAME);
        persistentDir = new File(context.getFilesDir(), "layer_bitmaps");
        cacheDir.mkdirs();
        persistentDir.mkdirs();
    }

    public static synchronized void put(String key, Bitmap bitmap) {
        store(cacheDir, key, bitmap);
    }

    public static synchronized void putPersistent(String key, Bitmap bitmap) {
        store(persistentDir, key, bitmap);
    }

    private static void store(File dir, String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        memory.put(key, bitmap);
        if (dir == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, key + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException ignored) {
        }
    }

    public static synchronized Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = memory.get(key);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        File file = file(key);
        if (file == null) {
            return null;
        }
        bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null) {
            memory.put(key, bitmap);
        }
        return bitmap;
    }

    public static synchronized boolean has(String key) {
        return key != null && (memory.containsKey(key) || file(key) != null);
    }

    public static synchronized void remove(String key) {
        memory.remove(key);
        for (File dir : new File[]{cacheDir, persistentDir}) {
            if (dir != null) {
                new File(dir, key + ".png").delete();
            }
        }
    }

    /** Empties memory and the cache dir; persistent entries stay on disk. */
    public static synchronized void clear() {
        memory.clear();
        if (cacheDir != null) {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    private static File file(String key) {
        for (File dir : new File[]{cacheDir, persistentDir}) {
            if (dir != null) {
                File f = new File(dir, key + ".png");
                if (f.exists()) {
                    return f;
                }
            }
        }
        return null;
    }
}
