/*
 * Reads the device's shared image and video catalog through MediaStore queries and turns matching
 * rows into Picture, Video or AlbumItem objects, or into plain path strings. Image listings
 * usually sort with getSortOrder, newest first by date taken with date added as the fallback, and
 * keep rows that pass isImageMimeType. Camera and sticker lists also require a DCIM subfolder in
 * the file path. Album listing groups rows by bucket, counts each bucket with a second query and
 * marks buckets on removable storage. Failures are mostly swallowed, so callers get empty or
 * partial lists rather than exceptions.
 */
package com.belsaren.quanodor.gallery.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.belsaren.quanodor.gallery.model.AlbumItem;
import com.belsaren.quanodor.gallery.model.Picture;
import com.belsaren.quanodor.gallery.model.Video;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.Logger;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import quanodor.BitmapSaver;

/**
 * Holds no fields, so calls share no state; every result is rebuilt from a fresh query or from the
 * arguments.
 */
public class MediaUtils {

    /**
     * Builds a Video for every catalog row whose MIME type is one of nine listed video types,
     * newest first. Any exception, such as a null display name inside the loop, ends the scan, and
     * the videos gathered so far are returned. The finally block closes the cursor either way.
     */
    public static List<Video> loadVideos(Context context) {
        List<Video> videos = new ArrayList<>();
        Cursor cursor = null;
        try {
            ContentResolver imageResolver = context.getContentResolver();
            // The column order fixes the numeric indexes read below: 0 id, 1 display name, 2 path,
            // 4 date taken, 5 size, 6 MIME, 7 and 8 width and height, 9 bucket id, 10 date added,
            // 11 duration. Reordering this array breaks those reads.
            String[] field = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_TAKEN,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT,
                    MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DURATION,
            };

            String videoMimeType = "video/mpeg";
            String videoMp4 = "video/mp4";
            String videoQuickTime = "video/quicktime";
            String videoMpeg = "video/3gpp";
            String videoMpeg2 = "video/3gpp2";
            String mkv = "video/x-matroska";
            String webm = "video/webm";
            String ts = "video/mp2ts";
            String avi = "video/avi";

            // The nine placeholders pair in order with the nine MIME values; adding a type needs
            // one more ? and one more argument.
            cursor = imageResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    field, "mime_type IN(?,?,?,?,?,?,?,?,?)", new String[]{
                            videoMimeType,
                            videoMp4,
                            videoQuickTime,
                            videoMpeg,
                            videoMpeg2,
                            mkv,
                            webm,
                            ts,
                            avi
                    }, getSortOrder());
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(2);
                    String mimeType = cursor.getString(6);
                    long dateTaken = cursor.getLong(4);
                    long size = cursor.getLong(5);
                    Video item = new Video(context);
                    item.setId(cursor.getLong(0));

                    String displayName = cursor.getString(1);
                    // Strips the part after the last dot: "clip.final.mp4" becomes "clip.final",
                    // and a name with no dot is kept whole.
                    int lastDotIndex = displayName.lastIndexOf(".");
                    if (lastDotIndex > -1) {
                        item.setName(displayName.substring(0, lastDotIndex));
                    } else {
                        item.setName(displayName);
                    }
                    item.setPath(path);
                    item.setBucketName(cursor.getString(3));
                    // MediaStore keeps DATE_TAKEN in milliseconds and DATE_ADDED in seconds, hence
                    // the factor 1000 on the fallback: 1500 s becomes 1500000 ms.
                    if (dateTaken != 0L) {
                        item.setDate(new Date(dateTaken));
                    } else {
                        dateTaken = cursor.getLong(10) * 1000;
                        item.setDate(new Date(dateTaken));
                    }

                    item.setSize(size);
                    item.setMimeType(mimeType);
                    item.setWidth(cursor.getInt(7));
                    item.setHeight(cursor.getInt(8));
                    item.setBucketId(cursor.getLong(9));
                    item.setDuration(cursor.getLong(11));
                    videos.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return videos;
    }

    /**
     * Camera photos only: JPEG and PNG rows from the external image catalog whose path contains
     * DCIM/Camera/.
     */
    public static ArrayList<Picture> getImagePictures(Context context) {
        return loadPictures(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Accepts any image URI but still narrows the result to paths containing DCIM/Camera/, since
     * Environment.DIRECTORY_DCIM is "DCIM".
     */
    public static ArrayList<Picture> loadPictures(Context context, Uri uri) {
        String splitDirName = Environment.DIRECTORY_DCIM + "/Camera/";
        return queryPictures(context, uri, splitDirName);
    }

    /**
     * Queries every row of uri with no SQL filter. Java code then keeps only rows whose path
     * contains splitDirName and whose MIME type passes isImageMimeType. The folder test is a
     * substring match, so "DCIM/Camera/" also matches files in nested folders such as
     * DCIM/Camera/sub/a.jpg. An exception anywhere, such as a null path, returns the items built
     * so far.
     */
    public static ArrayList<Picture> queryPictures(Context context, Uri uri, String splitDirName) {
        ArrayList<Picture> items = new ArrayList<>();
        try {
            String[] field = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.DATE_ADDED
            };
            Cursor cursor = context.getContentResolver().query(uri, field, null, null, getSortOrder());
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(2);
                    String mimeType = cursor.getString(6);
                    // Both sides are lower-cased, so the folder test ignores case and a path
                    // containing "/dcim/camera/" also matches.
                    String matchSplit = splitDirName.toLowerCase();
                    if (path.toLowerCase().contains(matchSplit) && isImageMimeType(mimeType)) {
                        long taken = cursor.getLong(4);
                        long size = cursor.getLong(5);
                        Picture item = new Picture(context);
                        item.setId(cursor.getLong(0));

                        String displayName = cursor.getString(1);
                        int lastDotIndex = displayName.lastIndexOf(".");
                        if (lastDotIndex > -1) {
                            item.setName(displayName.substring(0, lastDotIndex));
                        } else {
                            item.setName(displayName);
                        }
                        item.setPath(path);
                        item.setBucketName(cursor.getString(3));
                        // fall back to the date added when the date taken is missing
                        if (taken == 0) {
                            taken = cursor.getLong(10) * 1000;
                            item.setDate(new Date(taken));
                        } else {
                            item.setDate(new Date(taken));
                        }
                        item.setSize(size);
                        item.setMimeType(mimeType);
                        item.setWidth(cursor.getInt(7));
                        item.setHeight(cursor.getInt(8));
                        item.setBucketId(cursor.getLong(9));
                        items.add(item);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return items;
    }

    /**
     * Same filter as the camera photos, but for the DCIM/Sticker/ folder of the external image
     * catalog.
     */
    public static ArrayList<Picture> getStickerPictures(Context context) {
        String splitDirName = Environment.DIRECTORY_DCIM + "/Sticker/";
        return queryPictures(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, splitDirName);
    }

    /**
     * Exact, case-sensitive match on three strings, so "image/webp" or "IMAGE/JPEG" give false. A
     * null argument makes the string switch throw NullPointerException, which the calling loops'
     * catch blocks absorb.
     */
    public static boolean isImageMimeType(String s) {
        switch (s) {
            case "image/jpeg":
            case "image/jpg":
            case "image/png":
                return true;
            default:
                return false;
        }
    }

    /**
     * Uses reflection to call getVolumeList on the StorageManager and getPath and isRemovable on
     * each StorageVolume. Only the first removable volume with a non-null path is compared: the
     * result is whether the lower-cased image path contains that volume's lower-cased path.
     * Reflection failures are logged and yield false.
     */
    private static boolean isOnRemovableStorage(Context context, String path) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        boolean result = false;

        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object volumes = getVolumeList.invoke(storageManager);
            final int length = Array.getLength(volumes);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(volumes, i);
                String vPath = (String) getPath.invoke(storageVolumeElement);
                // The cast unboxes the reflective result, so a null return here would throw
                // NullPointerException, which none of the listed catch clauses handle.
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                if (removable && vPath != null) {
                    result = path.toLowerCase().contains(vPath.toLowerCase());
                    // The break means a later removable volume is never checked, even when the
                    // first does not contain the path.
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.logException(ex);
        } catch (InvocationTargetException ex) {
            Logger.logException(ex);
        } catch (NoSuchMethodException ex) {
            Logger.logException(ex);
        } catch (IllegalAccessException ex) {
            Logger.logException(ex);
        }
        return result;
    }

    /**
     * All albums of the external image catalog.
     */
    public static ArrayList<AlbumItem> getAlbums(Context context) {
        return loadAlbums(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Scans JPEG and PNG rows, most recently added first, and emits one AlbumItem per distinct
     * bucket id, so each cover path and date come from that bucket's newest image. Each new bucket
     * triggers a countPicturesInBucket query, so cost grows with the number of albums. The list is
     * then sorted by name, ignoring case. On an Exception the albums built so far are returned
     * unsorted.
     */
    public static ArrayList<AlbumItem> loadAlbums(Context context, Uri uri) {
        ArrayList<AlbumItem> items = new ArrayList<>();
        Cursor cursor = null;
        // Holds the bucket ids already emitted; a HashSet keeps the duplicate check constant-time
        // across many rows.
        Set<Long> bucketSet = new HashSet<>();
        try {
            String[] projection = new String[]{
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE,
            };
            final String mimeTypeJpeg = "image/jpeg";
            final String mimeTypePng = "image/png";
            final String mimeTypeJpg = "image/jpg";
            String[] selectionArgs = new String[]{
                    mimeTypeJpeg,
                    mimeTypePng,
                    mimeTypeJpg
            };
            String selection = "mime_type IN(?,?,?)";
            cursor = context.getContentResolver().query(uri, projection, selection,
                    selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    String name = cursor.getString(column);
                    if (name == null || name.length() <= 0) {
                        // In a do-while, continue jumps to the moveToNext condition, so the loop
                        // advances instead of rereading the row.
                        continue;
                    }
                    // DATE_ADDED is in seconds and is scaled to milliseconds for Date; DATE_TAKEN
                    // is not read in this query.
                    long dateTaken = cursor.getLong(2) * 1000;
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String path = cursor.getString(columnIndex);
                    columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    // not add an item already belongs to the array list
                    long id = cursor.getLong(columnIndex);
                    if (!bucketSet.contains(id)) {
                        bucketSet.add(id);
                        AlbumItem item = new AlbumItem();
                        item.setName(name);
                        // mark albums that live on removable storage
                        if (name != null && path != null && isOnRemovableStorage(context, path)) {
                            // A bucket "Camera" on a removable volume becomes "Camera(SD)"; the
                            // suffix is added before sorting, so it takes part in the name order.
                            item.setName(name + "(SD)");
                        }
                        item.setBucketId(id);
                        Date date = new Date(dateTaken);
                        item.setDate(date);
                        item.setCoverPath(path);
                        int count = countPicturesInBucket(context, id);
                        item.setCount(count);
                        item.setType(272);
                        items.add(item);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            // Sorting after the loop replaces the query's date order. Pairs with a null name
            // compare as equal, and the stable sort keeps them in date order.
            Collections.sort(items, (first, second) ->
                    compareAlbumNames(first, second)
            );
            return items;
        } catch (Exception e) {
            Logger.logException(e);
            return items;
        } catch (Throwable ignored) {
        }
        return items;
    }

    /**
     * Orders names alphabetically, ignoring case; when either name is null the pair counts as
     * equal.
     */
    private static int compareAlbumNames(AlbumItem first, AlbumItem second) {
        if (first.getName() != null && second.getName() != null) {
            return first.getName().toLowerCase().compareTo(second.getName().toLowerCase());
        }
        return 0;
    }

    /**
     * Counts rows in one bucket with the same three MIME types that loadAlbums filters on, so an
     * album's count matches the filter that found it. A null projection fetches every column,
     * although only the row count is used. Errors are printed and yield 0.
     */
    private static int countPicturesInBucket(Context context, long bucketId) {
        int count = 0;

        try {
            final String mimeTypeJpeg = "image/jpeg";
            final String mimeTypePng = "image/png";
            final String mimeTypeJpg = "image/jpg";
            String[] selectionArgs = new String[]{
                    String.valueOf(bucketId),
                    mimeTypeJpeg,
                    mimeTypePng,
                    mimeTypeJpg
            };
            Cursor items = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    "bucket_id=? AND mime_type IN(?,?,?)", selectionArgs, getSortOrder());
            if (items != null && items.getCount() > 0) {
                count = items.getCount();
            }
            if (items != null) {
                items.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns the paths of JPEG and PNG rows in one bucket, newest first, dropping null or empty
     * paths. The MIME filter runs in Java, so a null MIME type throws, and the scan ends with a
     * partial list.
     */
    public static List<String> getBucketPicturePaths(Context context, long bucketId) {
        List<String> items = new ArrayList<>();
        try {
            String[] selectionArgs = new String[]{
                    String.valueOf(bucketId),
            };
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.MIME_TYPE,
                            MediaStore.Images.Media._ID,
                    },
                    MediaStore.Images.Media.BUCKET_ID + " = ?", selectionArgs, getSortOrder());
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(0);
                    String mimeType = cursor.getString(1);
                    if (path != null && path.length() > 0 && isImageMimeType(mimeType)) {
                        items.add(path);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Filters like getBucketPicturePaths but builds Pictures holding path, MIME type, id, bucket
     * name and a date. Size, dimensions and display name are not set here.
     */
    public static List<Picture> getBucketPictures(Context context, long bucketId) {
        List<Picture> items = new ArrayList<>();
        try {
            String[] selectionArgs = new String[]{
                    String.valueOf(bucketId),
            };
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.MIME_TYPE,
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Images.Media.DATE_TAKEN,
                            MediaStore.Images.Media.DATE_ADDED
                    },
                    MediaStore.Images.Media.BUCKET_ID + " = ?", selectionArgs, getSortOrder());
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(0);
                    String mimeType = cursor.getString(1);
                    if (path != null && path.length() > 0 && isImageMimeType(mimeType)) {
                        Picture item = new Picture(context);
                        item.setPath(path);
                        item.setMimeType(mimeType);
                        item.setId(cursor.getLong(2));
                        item.setBucketName(cursor.getString(3));
                        Date date;
                        long dateTaken = cursor.getLong(4);
                        if (dateTaken != 0L) {
                            date = new Date(dateTaken);
                        } else {
                            dateTaken = cursor.getLong(5) * 1000;
                            date = new Date(dateTaken);
                        }
                        item.setDate(date);
                        items.add(item);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Deletes through the generic Files URI rather than the Images URI, matching the exact stored
     * path; returns true only when at least one row was removed. Nothing is caught, so any
     * exception from the resolver reaches the caller.
     */
    public static boolean deletePicture(Context context, String path) {
        String where = MediaStore.Images.Media.DATA + "=?";
        String[] selectionArgs = new String[]{path};
        Uri url = MediaStore.Files.getContentUri("external");
        ContentResolver resolver = context.getContentResolver();
        int count = resolver.delete(url, where, selectionArgs);
        return count > 0;
    }

    /**
     * With shouldFilter false every row's path is returned, whatever its MIME type. With true,
     * only JPEG and PNG paths under DCIM/Camera/ are kept. The list is created only after the
     * query returns, so an exception during the query makes the method return null rather than an
     * empty list.
     */
    public static List<String> getPicturePaths(Context context, boolean shouldFilter) {
        List<String> list = null;
        try {
            String[] field = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE,
            };
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, field, null,
                    null, getSortOrder());

            list = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(1);
                    if (shouldFilter) {
                        String mimeType = cursor.getString(2);
                        String splitDirName = Environment.DIRECTORY_DCIM + "/Camera/";
                        String matchSplit = splitDirName.toLowerCase();
                        if (path.toLowerCase().contains(matchSplit) && isImageMimeType(mimeType)) {
                            list.add(path);
                        }
                    } else {
                        list.add(path);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable ignored) {
        }

        return list;
    }

    /**
     * Reads only the first row whose stored path equals path exactly and copies its metadata into
     * a Picture. The Picture keeps the argument as its path, and its bucket id is not set. Returns
     * null when no row matches or an Exception occurs; any other Throwable is swallowed, and the
     * item built so far is returned.
     */
    public static Picture getPictureByPath(Context context, String path) {
        String selection = MediaStore.Images.Media.DATA + "=?";
        String[] selectionArgs = {path};
        Cursor cursor = null;
        Picture item = null;
        try {
            String[] field = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.DATE_ADDED
            };
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, field, selection,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                String mimeType = cursor.getString(6);
                long dateTaken = cursor.getLong(4);
                if (dateTaken == 0L) {
                    dateTaken = cursor.getLong(9) * 1000;
                }
                long size = cursor.getLong(5);
                item = new Picture(context);
                item.setId(cursor.getLong(0));
                String title = cursor.getString(1);
                // A null or empty display name gives an empty name instead of throwing;
                // "IMG_1.JPG" becomes "IMG_1".
                if ((title != null) && (title.length() != 0)) {
                    int lastDotIndex = title.lastIndexOf(".");
                    if (lastDotIndex > -1) {
                        item.setName(title.substring(0, lastDotIndex));
                    } else {
                        item.setName(title);
                    }
                } else {
                    item.setName("");
                }

                item.setPath(path);
                item.setBucketName(cursor.getString(3));
                item.setDate(new Date(dateTaken));
                item.setSize(size);
                item.setMimeType(mimeType);
                item.setWidth(cursor.getInt(7));
                item.setHeight(cursor.getInt(8));
            }
            // When the query returns null, this close throws NullPointerException, and the
            // Exception handler turns that into a null result.
            cursor.close();
        } catch (Exception e) {
            return null;
        } catch (Throwable e) {
        }
        return item;
    }

    /**
     * date is compared with DATE_ADDED, which MediaStore keeps in seconds, so callers pass
     * seconds. Each Picture's Date multiplies the stored value back by 1000. Only id, path, date
     * and bucket name are filled.
     */
    public static List<Picture> getPicturesAddedSince(Context context, long date) {
        ArrayList<Picture> images = new ArrayList<>();
        try {
            String[] project = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.MIME_TYPE,
            };
            String selection = MediaStore.Images.Media.DATE_ADDED + " >= \"" + date + "\"";
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    project, selection,
                    null, getSortOrder());
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String mimeType = cursor.getString(4);
                    if (isImageMimeType(mimeType)) {
                        Picture picture = new Picture(context);
                        picture.setId(cursor.getLong(0));
                        picture.setPath(cursor.getString(1));
                        picture.setDate(new Date(cursor.getLong(2) * 1000));
                        picture.setBucketName(cursor.getString(3));
                        images.add(picture);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
        return images;
    }

    /**
     * Writes into the caller's array instead of returning a value. bounds[0] gets the number of
     * image rows of any MIME type. bounds[1] gets the DATE_ADDED of the first row in getSortOrder
     * order, in milliseconds. Arrays shorter than 2 are left alone. A null cursor leaves both
     * slots unchanged; an empty catalog sets bounds[0] to 0 and leaves bounds[1] unchanged.
     */
    public static void fillDateBounds(Context context, long[] bounds) {
        if (bounds.length < 2) {
            return;
        }
        try {
            String[] project = new String[]{
                    MediaStore.Images.Media.DATE_ADDED,
            };
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    project,
                    null, null, getSortOrder());
            if (cursor != null) {
                bounds[0] = cursor.getCount();
                if (cursor.moveToFirst()) {
                    // The first row is the newest by date taken, falling back to date added, but
                    // the value stored is its date added, which can differ from the date that put
                    // it first.
                    bounds[1] = (cursor.getLong(0) * 1000);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps rows with startDate <= DATE_ADDED <= endDate, both ends inclusive and in seconds.
     * These Pictures carry only path, date and bucket name; no id is read.
     */
    public static List<Picture> getPicturesBetween(Context context, long startDate, long endDate) {
        ArrayList<Picture> images = new ArrayList<>();
        try {
            String[] project = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.MIME_TYPE
            };
            String selection = MediaStore.Images.Media.DATE_ADDED + " >= \"" + startDate + "\"" +
                    " AND " + MediaStore.Images.Media.DATE_ADDED + "<= \"" + endDate + "\"";
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    project, selection,
                    null, getSortOrder());
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String mimeType = cursor.getString(3);
                    if (isImageMimeType(mimeType)) {
                        Picture picture = new Picture(context);
                        picture.setPath(cursor.getString(0));
                        picture.setDate(new Date(cursor.getLong(1) * 1000));
                        picture.setBucketName(cursor.getString(2));
                        images.add(picture);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
        return images;
    }

    /**
     * Lists JPEG and PNG images added at or after startDate, in seconds, newest first. With
     * limitOne true, " LIMIT 0,1" is appended to the sort order, so at most one row comes back; if
     * that row fails the MIME check, the list is empty. A null limitOne throws on unboxing, and
     * the catch returns an empty list.
     */
    public static List<Picture> getRecentPictures(Context context, long startDate, Boolean limitOne) {
        ArrayList<Picture> images = new ArrayList<>();
        try {
            String[] project = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.BUCKET_ID,
            };
            String selection = MediaStore.Images.Media.DATE_ADDED + " >= " + startDate;
            Cursor cursor;
            String sortOrder = getSortOrder();
            if (limitOne) {
                sortOrder = getSortOrder() + " LIMIT 0,1";
            }
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    project, selection,
                    null, sortOrder);

            if (cursor == null) {
                return images;
            }

            if (cursor.moveToFirst()) {
                do {
                    String mimeType = cursor.getString(5);
                    String path = cursor.getString(0);
                    if (isImageMimeType(mimeType)) {
                        Picture picture = new Picture(context);
                        picture.setPath(path);
                        picture.setDate(new Date(cursor.getLong(1) * 1000));

                        String name = cursor.getString(2);
                        picture.setBucketName(name);
                        // Each kept row with a name and a path runs the reflective volume scan, so
                        // a large result costs one reflection pass per image.
                        if (name != null && path != null && isOnRemovableStorage(context, path)) {
                            picture.setBucketName(name + "(SD)");
                        }
                        picture.setId(cursor.getLong(3));
                        // The raw display name is stored here with its extension, unlike the
                        // loaders that strip it.
                        picture.setName(cursor.getString(4));
                        picture.setMimeType(cursor.getString(5));
                        picture.setBucketId(cursor.getLong(6));
                        images.add(picture);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ignored) {
        }
        return images;
    }

    /**
     * Lists the whole catalog newest first as Pictures with id, extension-free name, path, bucket
     * name, date and MIME type; size and dimensions are not read. Any Throwable, such as a null
     * display name, stops the scan and returns what was built.
     */
    public static ArrayList<Picture> getPictureList(Context context) {
        ArrayList<Picture> images = new ArrayList<>();
        try {
            String[] project = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.DATE_ADDED
            };
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    project, null,
                    null, getSortOrder());


            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(2);
                    String mimeType = cursor.getString(5);
                    if (isImageMimeType(mimeType)) {
                        long dateTaken = cursor.getLong(4);
                        if (dateTaken == 0) {
                            dateTaken = cursor.getLong(6) * 1000;
                        }
                        Picture item = new Picture(context);
                        item.setId(cursor.getLong(0));

                        String displayName = cursor.getString(1);
                        int lastDotIndex = displayName.lastIndexOf(".");
                        if (lastDotIndex > -1) {
                            item.setName(displayName.substring(0, lastDotIndex));
                        } else {
                            item.setName(displayName);
                        }
                        item.setPath(path);
                        item.setBucketName(cursor.getString(3));
                        item.setDate(new Date(dateTaken));
                        item.setMimeType(mimeType);
                        images.add(item);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Throwable ignore) {
        }
        return images;
    }


    /**
     * Returns the paths of all JPEG and PNG images in sort order, with no folder filter.
     */
    public static ArrayList<String> getImagePaths(Context context) {
        final ArrayList<String> images = new ArrayList<>();
        try {
            String[] project = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE,
            };
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, project, null,
                    null, getSortOrder());

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(1);
                    String mimeType = cursor.getString(2);
                    if (!isImageMimeType(mimeType)) {
                        // continue re-tests moveToNext, so rows that are skipped still advance the
                        // cursor.
                        continue;
                    }
                    images.add(path);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Throwable ignore) {
        }
        return images;
    }

    /**
     * Walks rows newest first and returns the first JPEG or PNG under DCIM/Camera/ whose file
     * still exists on disk, skipping catalog entries for files that no longer exist. Returns null
     * when nothing qualifies or the query fails; with an empty cursor, getString throws after
     * moveToFirst returns false, and the catch yields null.
     */
    public static String getLatestCameraPhotoPath(Context context) {
        String imagePath = null;
        try {
            String[] field = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE,
            };
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, field, null,
                    null, getSortOrder());
            cursor.moveToFirst();
            do {
                String path = cursor.getString(1);
                String mimeType = cursor.getString(2);
                String splitDirName = Environment.DIRECTORY_DCIM + "/Camera/";
                String matchSplit = splitDirName.toLowerCase();
                // The && short-circuits, so File.exists runs only for rows that already pass the
                // path and MIME tests.
                if (path.toLowerCase().contains(matchSplit) && isImageMimeType(mimeType) && new File(path).exists()) {
                    imagePath = path;
                    break;
                }

            } while (cursor.moveToNext());
            cursor.close();

        } catch (Throwable e) {
        }
        return imagePath;

    }

    /**
     * Gets a new .jpg path from FileUtils2 for the application context and passes it to
     * BitmapSaver with true and 100 as its last arguments. Returns false only when no path was
     * produced; true means a path existed and the save call returned without throwing.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        String filePath = FileUtils2.generateFilePath(context.getApplicationContext(), ".jpg");
        // A null path becomes empty, so the one isEmpty test covers both cases.
        if (filePath == null) {
            filePath = "";
        }

        if (!TextUtils.isEmpty(filePath)) {
            BitmapSaver.save(context, bitmap, filePath, true, 100);
            return true;
        }

        return false;
    }

    /**
     * ORDER BY text for the queries: it uses datetaken in milliseconds when present, otherwise
     * date_added in seconds times 1000, newest first. A row with null datetaken and date_added
     * 1500 sorts at 1500000, beside a row taken at 1500000 ms. COALESCE replaces only NULL, so a
     * datetaken of 0 sorts as 0, after every dated row, while the Java loaders treat 0 as missing.
     */
    public static String getSortOrder() {
        return "COALESCE(datetaken,date_added * 1000) DESC";
    }
}
