package com.fennomex.camera.lite.ad;

import android.content.Context;

import quanodor.AppContext;

/**
 * The application context of the ad module, kept by AdManager.getInstance.
 */
public class AdContextHolder {
    private static Context context;

    public static void init(Context context) {
        AdContextHolder.context = context.getApplicationContext();
    }

    /**
     * The kept context, else the app's.
     */
    public static Context getContext() {
        return context != null ? context : AppContext.getContext();
    }
}
