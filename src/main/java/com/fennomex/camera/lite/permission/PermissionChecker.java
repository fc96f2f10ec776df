package com.fennomex.camera.lite.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The storage (photo) permission the app needs: checks it and, when it is missing, hands the
 * request on to Android with request code {@link #REQUEST_CODE}. BaseActivity passes the answer
 * to the activity's onActivityResult under that code. The "from" argument names the screen
 * asking; "camera" also asks for the camera.
 */
public class PermissionChecker {

    public static final int REQUEST_CODE = 9000;

    static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private static boolean granted(Context context, String[] perms) {
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    private static String[] permissionsFor(String from) {
        String[] storage = storagePermissions();
        if (!"camera".equals(from)) return storage;
        String[] all = new String[storage.length + 1];
        System.arraycopy(storage, 0, all, 0, storage.length);
        all[storage.length] = Manifest.permission.CAMERA;
        return all;
    }

    public boolean hasPermission(Context context) {
        return granted(context, storagePermissions());
    }

    public boolean isDenied(Context context) {
        return !hasPermission(context);
    }

    public boolean isPermissionMissing(Context context) {
        return !hasPermission(context);
    }

    public boolean needsRequest(Context context) {
        return !hasPermission(context);
    }

    /** True when storage is not granted: its caller (a resource download) then stops. */
    public boolean checkPermission(Context context) {
        return !hasPermission(context);
    }

    /** Asks for what is missing; true when a request was started. */
    public boolean checkAndRequest(Activity activity, String from, boolean showGuide) {
        String[] perms = permissionsFor(from);
        if (granted(activity, perms)) return false;
        ActivityCompat.requestPermissions(activity, perms, REQUEST_CODE);
        return true;
    }

    public boolean checkAndRequest(Activity activity, String from) {
        return checkAndRequest(activity, from, true);
    }

    public boolean requestIfNeeded(Activity activity, String from, boolean showGuide) {
        return checkAndRequest(activity, from, showGuide);
    }

    public boolean requestPermission(Activity activity, String from, boolean showGuide) {
        return checkAndRequest(activity, from, showGuide);
    }

    public boolean requestPermission(Activity activity, String from) {
        return requestPermission(activity, from, true);
    }

    public boolean check(Activity activity, String from, boolean showGuide) {
        return requestPermission(activity, from, showGuide);
    }

    public boolean hasPermission(Activity activity, String from, boolean showGuide) {
        return requestPermission(activity, from, showGuide);
    }

    public boolean checkPermission(Activity activity, String from, boolean showGuide) {
        return requestPermission(activity, from, showGuide);
    }

    public boolean checkPermission(Activity activity, String from) {
        return requestPermission(activity, from, true);
    }
}
