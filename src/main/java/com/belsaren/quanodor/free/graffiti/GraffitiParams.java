package com.belsaren.quanodor.free.graffiti;

/** Settings of the mask painting view. */
public class GraffitiParams {
    /** Whether strokes may start outside the picture. */
    public boolean drawableOutside = false;
}
