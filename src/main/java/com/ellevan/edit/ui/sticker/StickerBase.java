/*
 * Base for sticker renderers: subclasses supply draw and their size, while drawFrame, onPostDraw
 * and release do nothing unless overridden. The StickerInfo given to setInfo is public state for
 * subclasses to read, and each renderer owns one Matrix returned by getMatrix.
 */
package com.ellevan.edit.ui.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public abstract class StickerBase {
    public StickerInfo info;
    public void setInfo(StickerInfo info) {
        this.info = info;
    }

    public abstract void draw(Canvas canvas);

    public void drawFrame(Canvas canvas, int frame) {
    }
    public void onPostDraw(Canvas canvas) {
    }

    private final float[] matrixValues = new float[9];
    private final float[] boundPoints = new float[8];
    private final float[] bounds = new float[2];
    private final float[] mappedPoints = new float[8];
    private final float[] tempPoints = new float[8];
    private final RectF dst = new RectF();
    private final Matrix matrix = new Matrix();
    public abstract int getWidth();
    public abstract int getHeight();
    public void release() {
    }
    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Writes the four corners of the unscaled size as x,y pairs in the order top-left, top-right,
     * bottom-left, bottom-right; the array needs at least 8 slots.
     */
    public void fillCorners(float[] bounds) {
        bounds[0] = 0;
        bounds[1] = 0;

        bounds[2] = getWidth();
        bounds[3] = 0;

        bounds[4] = 0;
        bounds[5] = getHeight();

        bounds[6] = getWidth();
        bounds[7] = getHeight();
    }

    public void mapPoints(float[] src, float[] dst) {
        matrix.mapPoints(src, dst);
    }
}
