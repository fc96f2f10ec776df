package com.google.android.exoplayer2;

/** STAND-IN (see SimpleExoPlayer): the "unknown time" constant. */
public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
