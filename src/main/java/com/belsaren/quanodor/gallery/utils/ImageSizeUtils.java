/*
 * Works out the on-screen size for an image file. It reads only the stored pixel dimensions and
 * swaps them when the EXIF orientation is a quarter turn. It then scales both sides by one factor
 * so the result fits inside the activity's window. A zero height yields a fixed fallback size
 * instead.
 */
package com.belsaren.quanodor.gallery.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;

public final class ImageSizeUtils {
    private static final String TAG = ImageSizeUtils.class.getSimpleName();

    /**
     * Throws so the class can never be instantiated, even by reflection; only static methods are
     * offered.
     */
    private ImageSizeUtils() {
        throw new AssertionError("oops! the utility class is about to be instantiated...");
    }

    public static Point getScaledSize(String imagePath, Activity activity) {
        // get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With this flag decodeFile allocates no pixels and only fills outWidth and outHeight, so
        // large photos are measured cheaply.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bmOptions);
        Point size = new Point(bmOptions.outWidth, bmOptions.outHeight);
        int photoWidth = size.x;
        int photoHeight = size.y;
        // A 90 or 270 degree rotation means the shown width is the stored height: 3000x4000 stored
        // is scaled as 4000x3000.
        if (isRotatedByExif(imagePath)) {
            photoWidth = size.y;
            photoHeight = size.x;
        }
        // A zero height would make heightRatio infinite, so 1600x1600 is returned before the
        // window is queried.
        if (photoHeight == 0) return new Point(1600, 1600);
        // scale the image to the window size
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float windowWidth = metrics.widthPixels;
        float windowHeight = metrics.heightPixels;
        // Both axes are scaled by the smaller ratio, so the photo keeps its shape and fits the
        // window. A 4000x3000 photo in a 1080x1920 window gives 1080x810.
        float widthRatio = windowWidth / photoWidth;
        float heightRatio = windowHeight / photoHeight;

        // The smaller ratio keeps the other side inside the window; equal ratios take the width
        // branch with the same result.
        if (widthRatio > heightRatio) {
            return new Point((int) (photoWidth * heightRatio), (int) (photoHeight * heightRatio));
        } else {
            return new Point((int) (photoWidth * widthRatio), (int) (photoHeight * widthRatio));
        }
    }

    private static boolean isRotatedByExif(String path) {
        ExifInterface exif;
        try {
            exif = ExifHelper.open(path);
        } catch (IOException e) {
            Log.e(TAG, "could not read exif info of the image: " + path);
            // An unreadable file counts as unrotated, so the stored dimensions are used as they
            // are.
            return false;
        }
        // The default -1, used when the tag is absent, matches neither rotation, so images without
        // orientation count as unrotated.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        return orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270;
    }
}
