/*
 * Opens EXIF metadata for an image path through android.media.ExifInterface, throwing
 * NullPointerException for a null path and passing read failures on as IOException.
 */
package com.belsaren.quanodor.gallery.utils;

import android.media.ExifInterface;

import java.io.IOException;

final class ExifHelper {

    private static final String TAG = ExifHelper.class.getSimpleName();


    private ExifHelper() {
    }

    public static ExifInterface open(String filename) throws IOException {
        if (filename == null) {
            throw new NullPointerException("filename should not be null");
        }
        return new ExifInterface(filename);
    }

}
