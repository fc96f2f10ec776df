/*
 * Draws a Drawable at its intrinsic size under the layer matrix, and reports that size as the
 * layer's width and height.
 */
package com.fennomex.camera.lite.sticker.layer;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Image Layer.
 */

public class DrawableLayer extends ILayer {
    private Drawable drawable;
    private Rect bounds;

    /**
     * The bounds are read once here from the drawable's intrinsic size. draw sets these same
     * bounds before every draw, so later size changes of the drawable are not picked up.
     */
    public DrawableLayer(Drawable d) {
        drawable = d;
        bounds = new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public void draw(Canvas canvas, int parentAlpha) {
        if (drawable == null) {
            return;
        }
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(bounds);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return drawable != null ? drawable.getIntrinsicWidth() : 0;
    }

    @Override
    public int getHeight() {
        return drawable != null ? drawable.getIntrinsicHeight() : 0;
    }

    /**
     * Drops the drawable, so draw does nothing and the width and height become 0.
     */
    @Override
    public void onUpdate() {
        super.onUpdate();
        if (drawable != null) {
            drawable = null;
        }
    }

    @Override
    public int getType() {
        return 2;
    }
}
