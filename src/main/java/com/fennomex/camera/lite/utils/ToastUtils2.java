/*
 * Every overload ends in the three-argument show, which does nothing for a null context or for
 * null or empty text and otherwise shows the toast on the application context. Callers without a
 * duration get Toast.LENGTH_SHORT.
 */
package com.fennomex.camera.lite.utils;

import android.content.Context;
import android.widget.Toast;

/** Short toasts from a text or a string resource; a null context or empty text shows nothing. */
public class ToastUtils2 {

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        // The context is checked here because it is needed to resolve the resource before the text
        // check is reached.
        if (context != null) show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration) {
        if (context == null || text == null || text.length() == 0) return;
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    /**
     * showToast, showRes, showShort and showText only forward their arguments to show.
     */
    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }
}
