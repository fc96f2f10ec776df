package com.fennomex.camera.lite.sticker.layer;

/**
 * The snap guide a dragged layer is held to: mode is an AdsorptionOrientation value and the
 * coordinates are those of the guide lines that mode draws.
 */
public class AdsorptionHelper {
    @AdsorptionOrientation
    public int mode = AdsorptionOrientation.NONE;
    public float centerX;
    public float centerY;
    public float left;
    public float top;
    public float right;
    public float bottom;

    /** Drops the guide; the coordinates are left for the next snap to overwrite. */
    public void reset() {
        mode = AdsorptionOrientation.NONE;
    }
}
