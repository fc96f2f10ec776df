package com.google.android.exoplayer2;

/** STAND-IN (see SimpleExoPlayer): the player's event listener. */
public interface Player {
    interface EventListener {
        default void onPlayerError(ExoPlaybackException error) {
        }
    }

    void addListener(EventListener listener);
}
