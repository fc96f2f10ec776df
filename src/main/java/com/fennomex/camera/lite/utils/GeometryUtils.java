package com.fennomex.camera.lite.utils;

/** Plane geometry for touch handling. */
public final class GeometryUtils {
    private GeometryUtils() {
    }

    /** The distance between (x1, y1) and (x2, y2). */
    public static float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
