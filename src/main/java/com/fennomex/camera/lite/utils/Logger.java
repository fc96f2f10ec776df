/*
 * Static logging hooks whose bodies are empty, so calls have no effect.
 */
package com.fennomex.camera.lite.utils;

public class Logger {
    private static String TAG = "XPRO_CAMERA";

    public static void log(String tag, String message) {
    }

    public static void logException(Throwable e) {
    }
}
