package org.hercules.prm;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the vendor permission helper (not served; see README): it hands the check on to
 * Android's own permission check.
 */
public class PermissionManager {

    private final Context context;

    PermissionManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static PermissionManager getInstance(Context context) {
        return new PermissionManager(context);
    }

    static boolean granted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public PermissionState checkPermission(String permission) {
        return granted(context, permission) ? PermissionState.FLAG_PERMISSIOIN_ACCEPT : PermissionState.FLAG_PERMISSION_DENIED;
    }
}
