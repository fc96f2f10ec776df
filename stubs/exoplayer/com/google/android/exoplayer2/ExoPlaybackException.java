package com.google.android.exoplayer2;

/** STAND-IN (see SimpleExoPlayer): a playback failure. */
public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
