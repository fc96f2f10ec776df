package com.lachesis.daemon;

import android.content.Context;

/**
 * Stand-in for the keep-alive daemon SDK's shortened start call (the SDK is not served): there is
 * no daemon process on this host; b records that the app asked for it.
 */
public final class a {
    private static volatile boolean started;

    private a() {
    }

    public static void b(Context context) {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
