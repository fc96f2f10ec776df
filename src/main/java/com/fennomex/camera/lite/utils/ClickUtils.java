package com.fennomex.camera.lite.utils;

import android.os.SystemClock;

/**
 * Drops repeated taps: a click is allowed when the last allowed one is at least the interval
 * (500 ms unless given) in the past. Every name answers "is this click allowed".
 */
public class ClickUtils {

    private static final long DEFAULT_INTERVAL = 500L;
    private static long lastClickTime = -1L;

    public static synchronized boolean isClickableAfter(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < interval) return false;
        lastClickTime = now;
        return true;
    }

    public static boolean isClickAllowed() {
        return isClickableAfter(DEFAULT_INTERVAL);
    }

    public static boolean isValidClick() {
        return isClickableAfter(DEFAULT_INTERVAL);
    }

    public static boolean isValidClick(long interval) {
        return isClickableAfter(interval);
    }

    public static boolean canClick() {
        return isClickableAfter(DEFAULT_INTERVAL);
    }

    public static boolean canClick(long interval) {
        return isClickableAfter(interval);
    }

    public static boolean isClickable() {
        return isClickableAfter(DEFAULT_INTERVAL);
    }

    public static boolean isNotFastClick() {
        return isClickableAfter(DEFAULT_INTERVAL);
    }

    public static boolean isFastClick() {
        return isClickableAfter(DEFAULT_INTERVAL);
    }

    public static boolean onClickJudge() {
        return isClickableAfter(DEFAULT_INTERVAL);
    }
}
