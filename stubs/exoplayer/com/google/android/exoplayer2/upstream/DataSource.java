package com.google.android.exoplayer2.upstream;

/** STAND-IN (see SimpleExoPlayer): where media bytes come from. */
public interface DataSource {
    interface Factory {
    }
}
