/*
 * Temporary files live in a photo_temp folder of the cache dir, which is created on each access.
 * Their names are System.nanoTime plus the extension; cleanTempFiles empties the folder, and
 * moveFile puts a finished file in place.
 */
package com.fennomex.camera.lite.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Temp files of the photo pipeline, under cacheDir/photo_temp. */
public class PhotoFileUtils {
    private static File tempDir(Context context) {
        File dir = new File(context.getCacheDir(), "photo_temp");
        dir.mkdirs();
        return dir;
    }

    public static String createTempFilePath(Context context, String extension) {
        // For example, a nanoTime of 123456789 and ".jpg" give photo_temp/123456789.jpg.
        return new File(tempDir(context), System.nanoTime() + extension).getAbsolutePath();
    }

    public static void cleanTempFiles(Context context) {
        // listFiles returns null when the folder cannot be listed; a non-empty subfolder is not
        // removed by delete.
        File[] files = tempDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Moves the file over the target: a rename, else a copy and delete. */
    public static boolean moveFile(Context context, String from, String to) {
        File source = new File(from);
        File target = new File(to);
        // The existing target is removed first so that renameTo does not meet a file at that path.
        if (target.exists()) {
            target.delete();
        }
        // A rename fails across filesystems, for example from the cache dir to shared storage; the
        // copy below covers that case.
        if (source.renameTo(target)) {
            return true;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            return false;
        }
        // After a full copy, the result depends on deleting the source.
        return source.delete();
    }
}
