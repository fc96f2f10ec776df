package com.google.android.exoplayer2.upstream.cache;

/** STAND-IN (see SimpleExoPlayer): a media cache. */
public interface Cache {
    void release();
}
