/*
 * The read and write helpers keep text caches in the files dir, and every read alias passes a size
 * cap down to readFile. New photo paths, storage checks and getStorageState all resolve
 * DCIM/Camera through getOutputDirectoryPath, which also creates that folder. Deletes, copies and
 * content-URI lookups keep the system media store in step with the disk: copies trigger a
 * media-scan broadcast, deletes remove the store row, and contentUri inserts a row when one is
 * missing. Most methods are thin aliases that delegate to one implementation each, so a behaviour
 * change belongs in that implementation.
 */
package com.fennomex.camera.lite.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import com.belsaren.quanodor.free.CameraApp;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files of the app: text caches under the app's files dir (read back only below a size limit),
 * new photo and video paths under DCIM/Camera, app folders, copies, deletes and content URIs.
 */
public class FileUtils2 {

    /** getStorageState: storage is writable with room left. */
    public static final int STATE_OK = 0;
    /** getStorageState: less than 10 MB left. */
    public static final int STATE_LOW = 1;
    /** getStorageState: external storage is not mounted. */
    public static final int STATE_UNAVAILABLE = 2;
    /**
     * The threshold is 10 × 1024 × 1024 = 10,485,760 bytes; for example, 8 MB free gives
     * STATE_LOW.
     */
    private static final long LOW_SPACE = 10L * 1024 * 1024;
    private static final String KEY_TREE_URI = "key_sd_card_tree_uri";

    // ---- text caches ----

    /** The cache file's text, or null when it is missing, unreadable or larger than maxSize. */
    public static String readFile(Context context, String name, long maxSize) {
        File file = new File(context.getFilesDir(), name);
        // The size check comes before the array is allocated, so an oversized file never gets a
        // buffer; maxSize must stay below Integer.MAX_VALUE for the int cast to hold.
        if (!file.isFile() || file.length() > maxSize) return null;
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            // The loop fills the array until it is full or read returns 0 or -1; a file that
            // shrinks after length() is taken yields only the bytes actually read, because off is
            // the count passed on.
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) off += n;
            // An empty file skips the loop and returns an empty string, not null.
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Any read failure is reported the same way as a missing file.
            return null;
        }
    }

    public static String readString(Context context, String name, long maxSize) {
        return readFile(context, name, maxSize);
    }

    public static String readCache(Context context, String name, long maxSize) {
        return readFile(context, name, maxSize);
    }

    public static String readFromFile(Context context, String name, long maxSize) {
        return readFile(context, name, maxSize);
    }

    public static boolean writeFile(Context context, String content, String name) {
        if (context == null || content == null) return false;
        // A FileOutputStream opened without append truncates the file, so each write replaces the
        // whole cache.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeString(Context context, String content, String name) {
        return writeFile(context, content, name);
    }

    public static boolean writeCache(Context context, String content, String name) {
        return writeFile(context, content, name);
    }

    public static boolean writeToFile(Context context, String content, String name) {
        return writeFile(context, content, name);
    }

    // ---- deleting and copying ----

    public static boolean deleteFile(File file) {
        // This returns false for null, for a missing file, and when delete fails; only an actual
        // removal gives true.
        return file != null && file.exists() && file.delete();
    }

    public static boolean deleteFile(String path) {
        // An empty or null path is rejected before a File is built.
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    public static boolean deletePath(String path) {
        return deleteFile(path);
    }

    /** Deletes the file and its row in the media store, so the gallery drops it too. */
    public static boolean deleteFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) return false;
        // The disk file is deleted first, and its result is what the method returns.
        boolean deleted = deleteFile(path);
        try {
            // The media-store row matching the path is removed even when the disk delete failed;
            // any exception here is swallowed and does not change the result.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (Exception ignored) {
        }
        return deleted;
    }

    public static boolean copyFile(Context context, String from, String to) {
        File src = new File(from);
        if (!src.isFile()) return false;
        File dst = new File(to);
        // The parent folder is created first so that opening the output stream does not fail on a
        // missing directory.
        mkdirs(dst.getParent());
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            // The copy runs in 8 KB chunks until read returns 0 or -1; an existing destination is
            // overwritten.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException e) {
            return false;
        }
        // The scan broadcast is sent only after the streams have closed without an IOException.
        scanFile(context, dst);
        return true;
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean mkdirs(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File dir = new File(path);
        // An existing directory counts as success, so repeated calls return true.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static FileOutputStream openOutputStream(Context context, String path) throws IOException {
        // Parent folders are created before opening; the caller owns the returned stream and must
        // close it.
        mkdirs(new File(path).getParent());
        return new FileOutputStream(path);
    }

    public static void scanFile(Context context, File file) {
        if (context == null || file == null) return;
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    // ---- storage ----

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isFileStoreEnabled() {
        return isExternalStorageMounted();
    }

    public static boolean isStoreAvailable() {
        return isExternalStorageMounted();
    }

    /** STATE_OK, STATE_LOW or STATE_UNAVAILABLE for the folder new photos go to. */
    public static int getStorageState() {
        // An unmounted storage is reported before any space check runs.
        if (!isExternalStorageMounted()) return STATE_UNAVAILABLE;
        File dir = new File(getOutputDirectoryPath());
        try {
            // StatFs throws IllegalArgumentException for an unusable path; that case is reported
            // as STATE_OK rather than as low space.
            return new StatFs(dir.getPath()).getAvailableBytes() < LOW_SPACE ? STATE_LOW : STATE_OK;
        } catch (IllegalArgumentException e) {
            return STATE_OK;
        }
    }

    /** A document-tree URI of the chosen SD card folder. */
    public static boolean isValidTreeUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && uri.getPath() != null && uri.getPath().startsWith("/tree/");
    }

    public static void saveTreeUri(String uri) {
        // apply() writes the preference asynchronously, so a read made immediately afterwards in
        // another process may not see it.
        CameraApp.getGlobalContext().getSharedPreferences("file_utils", Context.MODE_PRIVATE)
                .edit().putString(KEY_TREE_URI, uri).apply();
    }

    // ---- folders ----

    /** DCIM/Camera, where photos and videos are saved. */
    public static String getOutputDirectoryPath() {
        // Every call tries to create DCIM/Camera and ignores whether mkdirs succeeded, so the
        // returned path may still not exist.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static File getOutputDirectory() {
        return new File(getOutputDirectoryPath());
    }

    /** The app's files dir plus the sub folder (e.g. "/Sticker/"), made if needed, ending in '/'. */
    public static String getFilesPath(Context context, String sub) {
        File dir = new File(context.getFilesDir(), sub);
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly, as buildFilePath does.
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getExternalPath(Context context, String sub) {
        return getFilesPath(context, sub);
    }

    public static String getDirectory(Context context, String sub) {
        return getFilesPath(context, sub);
    }

    /** A new file name in the sub folder of the files dir. */
    public static String buildFilePath(Context context, String sub) {
        // The name always ends in .png, whatever the content.
        return getFilesPath(context, sub) + newName(".png");
    }

    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static String getPath(Context context) {
        // The external cache is null when shared storage is unavailable; the internal cache dir is
        // the fallback.
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    public static String getDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static File getWatermarkDir(Context context) {
        return context.getFilesDir();
    }

    // ---- new file paths ----

    private static String newName(String ext) {
        // The name is "IMG_" plus year, month, day, then hour, minute, second and millisecond,
        // plus ext; two calls within the same millisecond give the same name. Locale.US keeps the
        // digits ASCII.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ext;
    }

    /** A new path for a photo or video in DCIM/Camera. */
    public static String createPhotoPath(Context context, String ext) {
        // Only a path is built here; the file itself is not created.
        return getOutputDirectoryPath() + File.separator + newName(ext);
    }

    public static String createImagePath(Context context, String ext) {
        return createPhotoPath(context, ext);
    }

    public static String createVideoPath(Context context, String ext) {
        return createPhotoPath(context, ext);
    }

    public static String createOutputPath(Context context, String ext) {
        return createPhotoPath(context, ext);
    }

    public static String generateFilePath(Context context, String ext) {
        return createPhotoPath(context, ext);
    }

    public static String createFilePath(Context context, String ext) {
        return createPhotoPath(context, ext);
    }

    /** A new path in the app's cache dir, for files that are not kept. */
    public static String createTempFile(Context context, String ext) {
        // Files here live in the internal cache dir, which the system may clear.
        return context.getCacheDir().getAbsolutePath() + File.separator + newName(ext);
    }

    public static String createTempPath(Context context, String ext) {
        return createTempFile(context, ext);
    }

    // ---- URIs ----

    public static Uri getFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    public static Uri getFileUri(Context context, File file) {
        return getImageContentUri(context, file);
    }

    public static Uri getUriForFile(Context context, File file) {
        return getImageContentUri(context, file);
    }

    public static Uri getUri(Context context, File file) {
        return getImageContentUri(context, file);
    }

    /** The media store URI of an image file, added to the store when it is not there yet. */
    public static Uri getImageContentUri(Context context, File file) {
        return contentUri(context, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public static Uri getVideoContentUri(Context context, File file) {
        return contentUri(context, file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    private static Uri contentUri(Context context, File file, Uri table) {
        String path = file.getAbsolutePath();
        ContentResolver cr = context.getContentResolver();
        // The lookup matches the DATA column exactly against the absolute path; on a hit, the row
        // id is appended to the table URI, for example table/42.
        try (Cursor c = cr.query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (c != null && c.moveToFirst()) return ContentUris.withAppendedId(table, c.getLong(0));
        } catch (Exception ignored) {
        }
        // When no row exists, a new one is inserted that holds only the path.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        try {
            Uri uri = cr.insert(table, values);
            if (uri != null) return uri;
        } catch (Exception ignored) {
        }
        return Uri.fromFile(file);
    }

    public static Uri getResourceUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }

    public static void putImageSize(ContentValues values, int width, int height) {
        // These set the WIDTH and HEIGHT columns of a media-store row being prepared by the
        // caller.
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
    }
}
