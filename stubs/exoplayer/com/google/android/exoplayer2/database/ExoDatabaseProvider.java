package com.google.android.exoplayer2.database;

import android.content.Context;

/** STAND-IN (see SimpleExoPlayer): where the cache keeps its index (nothing is indexed here). */
public class ExoDatabaseProvider {
    public ExoDatabaseProvider(Context context) {
    }
}
