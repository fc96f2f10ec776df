package com.nox;

/**
 * Stand-in for the Nox ad and update SDK (not served by any registry). There is no Nox server
 * behind it: init only marks it started.
 */
public final class NoxSdk {
    private static volatile boolean initialized;

    private NoxSdk() {
    }

    public static void init() {
        initialized = true;
    }
}
