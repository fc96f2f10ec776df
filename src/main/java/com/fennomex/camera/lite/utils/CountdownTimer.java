package com.fennomex.camera.lite.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds startValue from start() until the time has run out, then endValue, and runs the action on
 * the main thread at that moment.
 */
public class CountdownTimer<T> {
    private final T startValue;
    private final T endValue;
    private final long durationMillis;
    private final Runnable action;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private T value;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            value = endValue;
            if (action != null) {
                action.run();
            }
        }
    };

    public CountdownTimer(T startValue, T endValue, long durationMillis, Runnable action) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.durationMillis = durationMillis;
        this.action = action;
        this.value = endValue;
    }

    /** Starts again from the beginning when already running. */
    public void start() {
        handler.removeCallbacks(finish);
        value = startValue;
        handler.postDelayed(finish, durationMillis);
    }

    public void cancel() {
        handler.removeCallbacks(finish);
        value = endValue;
    }

    public T getValue() {
        return value;
    }
}
