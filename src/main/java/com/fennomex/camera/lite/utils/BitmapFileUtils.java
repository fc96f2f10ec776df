package com.fennomex.camera.lite.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import quanodor.BitmapSaver;

/** Bitmaps decoded from picture files. */
public class BitmapFileUtils {

    /**
     * The bitmap turned upright as the file's EXIF orientation says (MaterialUploader, before it
     * scales a large picture); with recycle the source is recycled when a new bitmap is made.
     */
    public static Bitmap adjust(Bitmap bitmap, String path, boolean recycle) {
        int rotation = BitmapSaver.getExifRotation(path);
        if (rotation == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycle && rotated != bitmap) bitmap.recycle();
        return rotated;
    }
}
