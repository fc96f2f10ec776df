package com.google.android.exoplayer2.source;

/** STAND-IN (see SimpleExoPlayer): plays its child source again and again. */
public final class LoopingMediaSource implements MediaSource {
    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    public MediaSource getChildSource() {
        return childSource;
    }
}
