package com.fennomex.camera.lite.utils;

import android.os.Build;
import com.belsaren.quanodor.free.CameraApp;

/** What this device's Android version supports, and the gallery's freshness flag. */
public class AppConfig {

    /** The storage access framework's folder picker (Android 5). */
    public static final boolean supportsDocumentTree = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean sdCardSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /** file:// URIs may not leave the app (Android 7). */
    public static final boolean useContentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean useFileProvider = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    /** removeOnGlobalLayoutListener is there (Android 4.1). */
    public static final boolean isNewApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    public static final boolean isFlagEnabled = isNewApi;
    /** Set once the gallery's albums are loaded; cleared when the media store changes. */
    public static boolean galleryUpToDate;

    /** A status bar taller than 24 dp holds a notch. */
    public static boolean isNotchScreen() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false;
        android.content.res.Resources res = CameraApp.getGlobalContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 && res.getDimensionPixelSize(id) > 24 * res.getDisplayMetrics().density;
    }

    /** Content may be laid out under the system bars (Android 4.4). */
    public static boolean shouldLayoutFullScreen() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
