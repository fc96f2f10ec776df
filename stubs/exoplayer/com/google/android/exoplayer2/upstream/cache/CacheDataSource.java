package com.google.android.exoplayer2.upstream.cache;

/** STAND-IN (see SimpleExoPlayer): the cache source's flag the app passes. */
public final class CacheDataSource {
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 1 << 1;

    private CacheDataSource() {
    }
}
