/*
 * Lets the host app report whether storage permission is granted for a given activity.
 */
package com.fennomex.camera.lite.socialshare;

import android.app.Activity;

public interface StoragePermissionChecker {
    boolean checkStoragePermission(Activity activity);
}
