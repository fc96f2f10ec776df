package com.google.android.exoplayer2.video;

/** STAND-IN (see SimpleExoPlayer): told the video's size once it is known. */
public interface VideoListener {
    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }
}
