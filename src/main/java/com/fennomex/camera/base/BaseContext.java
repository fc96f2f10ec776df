package com.fennomex.camera.base;

import android.content.Context;

/**
 * Holds a module's application context: init keeps the application context of what it is given,
 * getContext hands it out (null before init).
 */
public class BaseContext {
    private static Context context;

    public static void init(Context c) {
        if (c != null) {
            context = c.getApplicationContext();
        }
    }

    public static Context getContext() {
        return context;
    }
}
