package com.nox;

import android.content.Context;

/**
 * Stand-in for the Nox updater. The update server cannot be had, so a check finds no newer
 * version and changes nothing.
 */
public final class UpdateManager {
    private UpdateManager() {
    }

    public static void checkUpdate(Context context) {
    }
}
