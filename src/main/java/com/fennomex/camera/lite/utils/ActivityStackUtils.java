/*
 * Each resumed activity overwrites one static field with its class name, so getLastActivityName
 * returns the most recently resumed screen, or null until the first resume after register has been
 * called.
 */
package com.fennomex.camera.lite.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Remembers which screen was resumed last (its class name), for the home page's promotion dialog;
 * the Application registers it at start.
 */
public class ActivityStackUtils implements Application.ActivityLifecycleCallbacks {
    /**
     * Volatile makes the name written by the main-thread lifecycle callback visible to a caller
     * reading it from any other thread.
     */
    private static volatile String lastActivityName;

    public static void register(Application application) {
        // Each call registers a new instance, so calling register twice adds two callbacks that
        // write the same value.
        application.registerActivityLifecycleCallbacks(new ActivityStackUtils());
    }

    public static String getLastActivityName() {
        return lastActivityName;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        lastActivityName = activity.getClass().getName();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
