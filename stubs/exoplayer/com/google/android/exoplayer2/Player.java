/*
 * Only addListener is declared, while ExoPlayer's Player also declares the playback calls.
 */
package com.google.android.exoplayer2;

/** STAND-IN (see SimpleExoPlayer): the player's event listener and state codes. */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;
    int DISCONTINUITY_REASON_PERIOD_TRANSITION = 0;

    interface EventListener {
        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onPositionDiscontinuity(int reason) {
        }
    }

    void addListener(EventListener listener);
}
