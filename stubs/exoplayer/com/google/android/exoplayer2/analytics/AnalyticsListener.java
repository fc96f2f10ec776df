package com.google.android.exoplayer2.analytics;

import android.view.Surface;

/** STAND-IN (see SimpleExoPlayer): the player's analytics callbacks that the app overrides. */
public interface AnalyticsListener {
    /** When an event happened (the stand-in gives the clock time only). */
    final class EventTime {
        public final long realtimeMs;

        public EventTime(long realtimeMs) {
            this.realtimeMs = realtimeMs;
        }
    }

    default void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
    }

    default void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees,
            float pixelWidthHeightRatio) {
    }
}
