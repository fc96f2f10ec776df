package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

/** STAND-IN (see SimpleExoPlayer): reads through a cache from an upstream source. */
public class CacheDataSourceFactory implements DataSource.Factory {
    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory, int flags) {
    }
}
