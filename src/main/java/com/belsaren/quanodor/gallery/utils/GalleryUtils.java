package com.belsaren.quanodor.gallery.utils;

import android.content.Context;

import java.util.List;

import quanodor.MediaImageQuery;

/** Gallery look-ups of the camera screen. */
public class GalleryUtils {

    /** The newest image of the device's gallery whose file exists, or null when there is none. */
    public static String getLatestImagePath(Context context) {
        List<String> paths = MediaImageQuery.queryImagePaths(context, 1);
        return paths.isEmpty() ? null : paths.get(0);
    }
}
