package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;

import java.io.File;

/** STAND-IN (see SimpleExoPlayer): a cache folder (made on creation; nothing is stored in it). */
public class SimpleCache implements Cache {
    private final File dir;

    public SimpleCache(File dir, LeastRecentlyUsedCacheEvictor evictor, ExoDatabaseProvider databaseProvider) {
        this.dir = dir;
        dir.mkdirs();
    }

    @Override
    public void release() {
    }
}
