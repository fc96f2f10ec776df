package com.google.android.exoplayer2.upstream.cache;

/** STAND-IN (see SimpleExoPlayer): the cache's size bound. */
public class LeastRecentlyUsedCacheEvictor {
    private final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    public long getMaxBytes() {
        return maxBytes;
    }
}
