/*
 * Replaces the MediaStore provider in Robolectric with an in-memory SQLite table. install
 * registers it under MediaStore.AUTHORITY, and onCreate builds the single files table. Queries,
 * deletes and updates on an images or video URI are narrowed by media_type, and an insert sets
 * media_type from the URI when the values lack it. addImage writes a PNG and inserts its row
 * through the content resolver, so it goes through the same insert and change notification as the
 * app's own calls.
 */
package com.belsaren.quanodor.gallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's MediaStore for tests: one SQLite table of files under the "media" authority, with
 * the image, video and file views the app queries. Tests add pictures with {@link #addImage}.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Created in onCreate; it lives only in memory and is lost with the provider.
     */
    private SQLiteDatabase db;

    public static TestMediaStore install() {
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // One table serves every URI. The autoincrement _id gives each row a distinct id for the
        // URIs that insert returns.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, _data TEXT,"
                + " bucket_display_name TEXT, bucket_id INTEGER, datetaken INTEGER, _size INTEGER, mime_type TEXT,"
                + " width INTEGER, height INTEGER, date_added INTEGER, duration INTEGER, media_type INTEGER)");
        return true;
    }

    /**
     * A path containing /images/ adds media_type=1, and one containing /video/ adds media_type=3;
     * any other path keeps the caller's selection unchanged. The selection is put in parentheses
     * so an OR inside it cannot get past the type filter. Example: an images URI with
     * "_display_name=?" becomes "media_type=1 AND (_display_name=?)".
     */
    private static String where(Uri uri, String selection) {
        String path = uri.getPath();
        String type = path.contains("/images/") ? "media_type=1" : path.contains("/video/") ? "media_type=3" : null;
        if (type == null) {
            return selection;
        }
        return selection == null ? type : type + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor c = db.query("files", projection, where(uri, selection), args, null, null, sortOrder);
        // Lets the returned cursor observe the change notifications that insert and delete send
        // for this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Works on a copy, so the caller's values are not changed.
        ContentValues v = new ContentValues(values);
        if (!v.containsKey("media_type")) {
            // A video path gives 3; any other path, a files URI included, gives 1.
            v.put("media_type", uri.getPath().contains("/video/") ? 3 : 1);
        }
        long id = db.insert("files", null, v);
        getContext().getContentResolver().notifyChange(uri, null);
        // If db.insert fails it returns -1, and that -1 is what gets appended.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = db.delete("files", where(uri, selection), args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Unlike insert and delete, this sends no change notification.
        return db.update("files", values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes a small PNG at dir/name and records it as an image of the bucket named after dir, taken
     * at takenMillis.
     */
    public static long addImage(Context context, File dir, String name, long takenMillis) throws IOException {
        // Creates nested folders such as DCIM/Camera; an existing folder is fine.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues v = new ContentValues();
        v.put("_display_name", name);
        v.put("_data", file.getAbsolutePath());
        // The bucket name is the last folder name. The bucket id is the hashCode of the absolute
        // path, so a test can find a folder's pictures by hashing the path the same way.
        v.put("bucket_display_name", dir.getName());
        v.put("bucket_id", dir.getAbsolutePath().hashCode());
        v.put("datetaken", takenMillis);
        // Seconds, truncated from milliseconds: 1_300_000_000_000 becomes 1_300_000_000.
        v.put("date_added", takenMillis / 1000);
        v.put("_size", file.length());
        // Only a ".png" name gets image/png; every other name is recorded as image/jpeg, whatever
        // bytes were written.
        v.put("mime_type", name.endsWith(".png") ? "image/png" : "image/jpeg");
        v.put("width", 8);
        v.put("height", 8);
        // Goes through the resolver and so reaches this provider's insert, which sets media_type
        // to 1 from the images URI.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return ContentUris.parseId(uri);
    }
}
