package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

/** STAND-IN (see SimpleExoPlayer): the user-agent string the http source sends. */
public final class Util {
    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.11.8";
    }
}
