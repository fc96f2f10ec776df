package com.fennomex.camera.lite.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public final class AppIconLoader {
    private AppIconLoader() {
    }

    /** The icon of an app's activity; null when the activity is not installed. */
    public static Drawable loadIcon(Context context, String packageName, String className) {
        try {
            return context.getPackageManager().getActivityIcon(new ComponentName(packageName, className));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
