package com.peltevio.sdk.push;

/**
 * Stand-in for the push SDK's shortened start hook that the splash screen calls on its way to
 * the main page (the SDK's own class is not in the first commit and not served): it records
 * that the app came to the foreground; there is no push service on this host.
 */
public final class a {
    private static volatile long lastCall;

    private a() {
    }

    public static void b() {
        lastCall = System.currentTimeMillis();
    }
}
