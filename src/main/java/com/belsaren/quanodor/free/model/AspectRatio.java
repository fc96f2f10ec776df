/*
 * Keeps a fixed pair of ints made only through of, which stores them as given: 6 and 8 stay 6:8
 * and are not reduced to 3:4.
 */
package com.belsaren.quanodor.free.model;

/** A width:height ratio of the camera preview (e.g. 3:4). */
public class AspectRatio {
    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        return new AspectRatio(x, y);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
