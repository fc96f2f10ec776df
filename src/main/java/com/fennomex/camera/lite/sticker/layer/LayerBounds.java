package com.fennomex.camera.lite.sticker.layer;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * <p>
 * Layer bound used to store matrix values
 */

public class LayerBounds {
    private PointF center = new PointF();
    private RectF bounds = new RectF();
    private float scale;
    private float rotation;
    private PointF translation = new PointF();
    private boolean flipped = false;
    private float width;
    private float height;

    /**
     * Capture the current matrix values of the ILayer.
     *
     * @param bitmapLayer the ILayer to capture
     */
    public void capture(ILayer bitmapLayer) {
        // scale is the length of the matrix's first column (ILayer.getMatrixScale), whatever the
        // rotation; translation is the matrix's MTRANS_X and MTRANS_Y.
        flipped = bitmapLayer.isAxisAligned();
        this.bounds.top = 0.f;
        this.bounds.left = 0.f;
        this.bounds.right = bitmapLayer.getWidth();
        this.bounds.bottom = bitmapLayer.getHeight();
        // The stored bounds are the axis-aligned box around the layer's rect after its matrix. The
        // center is the middle of that box.
        bitmapLayer.getMatrix().mapRect(this.bounds);
        center.set(this.bounds.centerX(), this.bounds.centerY());
        this.scale = bitmapLayer.getMatrixScale(bitmapLayer.getMatrix());
        this.rotation = bitmapLayer.getRotation();
        translation.set(bitmapLayer.getMatrixValue(bitmapLayer.getMatrix(), Matrix.MTRANS_X), bitmapLayer.getMatrixValue(bitmapLayer.getMatrix(), Matrix.MTRANS_Y));
        this.width = bitmapLayer.getDisplayWidth();
        this.height = bitmapLayer.getDisplayHeight();
    }

    /**
     * Get current mapped center point of the layer.
     *
     * @return current mapped center point of the layer.
     */
    public PointF getCenter() {
        return center;
    }

    /**
     * Get current scale values
     *
     * @return current scale values
     */
    public float getScale() {
        return scale;
    }

    /**
     * Get current translation values
     *
     * @return current translation values
     */
    public PointF getTranslation() {
        return translation;
    }

    /**
     * Get current rotation values
     *
     * @return current rotation values
     */
    public float getRotation() {
        return rotation;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
