package com.google.android.exoplayer2.source;

/** STAND-IN (see SimpleExoPlayer): what a player plays. */
public interface MediaSource {
}
