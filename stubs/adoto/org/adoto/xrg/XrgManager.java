package org.adoto.xrg;

import android.content.Context;

/**
 * Stand-in for the org.adoto "xrg" keep-alive SDK (not served): init keeps the app's callback,
 * start marks it started and tells that callback to start keeping the app alive in the foreground;
 * there is no keep-alive service on this host.
 */
public final class XrgManager {
    private static volatile boolean started;
    private static volatile c_2 callback;

    private XrgManager() {
    }

    public static void init(Context context, c_2 appCallback) {
        callback = appCallback;
    }

    public static void start() {
        started = true;
        c_2 current = callback;
        if (current != null) current.a(true);
    }

    public static boolean isStarted() {
        return started;
    }
}
