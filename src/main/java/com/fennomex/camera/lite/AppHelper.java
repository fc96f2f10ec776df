/*
 * Keeps two process-wide values in static fields: an application context and an AppCallback. init
 * stores the context once, while setCallback replaces the callback on every call.
 */
package com.fennomex.camera.lite;

import android.content.Context;
import android.os.Bundle;

public class AppHelper {

    public static boolean isEnabled() {
        return true;
    }

    public static void setCallback(final AppHelper.AppCallback cb) {
        callback = cb;
    }

    public static void init(Context context) {

        // Only the first non-null context is stored; later calls return at once, even with a
        // different context.
        if (appContext != null) {
            return;
        }

        if (context == null) {
            return;
        }

        // Falls back to the given context itself when it reports no application context.
        if (context.getApplicationContext() == null) {
            appContext = context;
        } else {
            appContext = context.getApplicationContext();
        }


    }

    public static AppHelper.AppCallback getCallback() {
        return callback;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public interface AppCallback {
        String resolveText(String key);

        void onCommand(int id, Bundle bundle);

        void onNotify(int type, Bundle bundle);

        void onTrack(String id);
    }

    private static Context appContext;
    private static AppHelper.AppCallback callback;


}
