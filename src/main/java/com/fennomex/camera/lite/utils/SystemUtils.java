package com.fennomex.camera.lite.utils;

import android.os.Build;

/** What the system allows for the floating screenshot preview. */
public class SystemUtils {

    /** Vendor ROMs whose own screenshot preview covers the app's. */
    private static final String[] OWN_PREVIEW_VENDORS = {"xiaomi", "huawei", "honor", "oppo", "vivo", "meizu"};

    public static boolean isScreenShotsUnsupported() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        for (String vendor : OWN_PREVIEW_VENDORS) {
            if (maker.contains(vendor)) {
                return true;
            }
        }
        return false;
    }

    /** From Android 14 an app learns of a screenshot only through the activity callback, not the media folder. */
    public static boolean isScreenShotsRestricted() {
        return Build.VERSION.SDK_INT >= 34;
    }
}
