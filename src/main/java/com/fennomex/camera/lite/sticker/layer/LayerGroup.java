/*
 * Pairs a BitmapLayer, built from the same element and bitmap, with an optional MaskLayer and
 * presents the two as one layer. Most geometry, colour, stroke and target calls are forwarded to
 * the base layer. The inherited ILayer behaviour or a fixed default is used when there is no base
 * layer. draw paints the base first and the mask over it unless the mask is hidden. addMask
 * creates or reuses the mask, and saveCutout writes the base bitmap to a PNG in the cache and
 * stores its path on the element.
 */
package com.fennomex.camera.lite.sticker.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

import quanodor.BackgroundLayerElement;
import quanodor.EditRendererBean;

/**
 * <p>
 * LayerGroup holding a base layer and an optional mask layer
 */
public class LayerGroup extends ILayer {
    private BitmapLayer baseLayer;
    private MaskLayer maskLayer;
    private Paint overlayPaint;

    private final String tag = "";
    private final boolean locked = false;

    /**
     * The base layer gets the group's layer id as its index, so getLayerIndex, which reads the
     * base layer, returns the group's id.
     */
    public LayerGroup(BackgroundLayerElement entry, Bitmap bitmap) {
        super();
        baseLayer = new BitmapLayer(entry, bitmap);
        baseLayer.setLayerIndex(getLayerId());
        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
    }

    @Override
    public String toString() {
        return "LayerGroup{" +
                ", baseLayer=" + baseLayer +
                ", maskLayer=" + maskLayer +
                "}";
    }

    public void saveBitmap() {
        if (baseLayer != null) {
            baseLayer.saveBitmap();
        }
    }

    @Override
    public void onStateChanged(boolean selected) {
        if (baseLayer != null) {
            baseLayer.onStateChanged(selected);
        }
    }

    /** Shows the group's mask again (the group itself is made visible by the caller). */
    public void resetState() {
        if (maskLayer != null && maskLayer.getTarget() != null) {
            maskLayer.getTarget().visible = true;
        }
    }

    public MaskLayer getMaskLayer() {
        return maskLayer;
    }

    public MaskLayer getMask() {
        return maskLayer;
    }

    public BitmapLayer getBaseLayer() {
        return baseLayer;
    }

    public void setMaskLayer(MaskLayer maskLayer) {
        this.maskLayer = maskLayer;
    }

    /**
     * A null entry keeps the group's own target but is still passed on to the base layer.
     * getTarget reads the base layer's target first.
     */
    @Override
    public void setTarget(BackgroundLayerElement entry) {
        if (entry != null) {
            this.target = entry;
        }
        if (baseLayer != null) {
            baseLayer.setTarget(entry);
        }
    }

    @Override
    public boolean isFlippable() {
        return baseLayer != null && baseLayer.isFlippable();
    }

    @Override
    public ColorFilter getColorFilter() {
        return baseLayer != null ? baseLayer.getColorFilter() : null;
    }

    /**
     * While a base layer exists the group has no matrix of its own: reads and setMatrix both act
     * on the base layer's matrix.
     */
    @Override
    public Matrix getMatrix() {
        return baseLayer != null ? baseLayer.getMatrix() : super.getMatrix();
    }

    @Override
    public boolean isAxisAligned() {
        return baseLayer != null ? baseLayer.isAxisAligned() : super.isAxisAligned();
    }

    @Override
    public int getLayerIndex() {
        return baseLayer != null ? baseLayer.getLayerIndex() : super.getLayerIndex();
    }

    @Override
    public void setLayerIndex(int layerIndex) {
        if (baseLayer != null) {
            baseLayer.setLayerIndex(layerIndex);
        } else {
            setLayerIndex(layerIndex);
        }
    }

    @Override
    public float getRotation() {
        return baseLayer != null ? baseLayer.getRotation() : super.getRotation();
    }

    @Override
    public float getDisplayWidth() {
        return baseLayer != null ? baseLayer.getDisplayWidth() : super.getDisplayWidth();
    }

    @Override
    public float getDisplayHeight() {
        return baseLayer != null ? baseLayer.getDisplayHeight() : super.getDisplayHeight();
    }

    @Override
    public float getHeightWithMatrix(Matrix matrix) {
        return baseLayer != null ? baseLayer.getHeightWithMatrix(matrix) : super.getHeightWithMatrix(matrix);
    }

    @Override
    public float getWidthWithMatrix(Matrix matrix) {
        return baseLayer != null ? baseLayer.getWidthWithMatrix(matrix) : super.getWidthWithMatrix(matrix);
    }

    @Override
    public ILayer setMatrix(Matrix matrix) {
        if (baseLayer != null) {
            baseLayer.setMatrix(matrix);
        }
        return this;
    }

    @Override
    public void mapPoints(float[] dst, float[] src) {
        if (baseLayer != null) {
            baseLayer.mapPoints(dst, src);
        }
    }

    @Override
    public void mapCenter(PointF center, float[] src, float[] dst) {
        if (baseLayer != null) {
            baseLayer.mapCenter(center, src, dst);
        }
    }

    @Override
    public void fillCenter(PointF center) {
        if (baseLayer != null) {
            baseLayer.fillCenter(center);
        }
    }

    @Override
    public void mapBounds(Matrix transform, RectF deviceRect) {
        if (baseLayer != null) {
            baseLayer.mapBounds(transform, deviceRect);
        }
    }

    @Override
    public void onBitmapSet(Bitmap bitmap) {
        if (baseLayer != null) {
            baseLayer.onBitmapSet(bitmap);
        }
    }

    @Override
    public Bitmap getMaskBitmap() {
        return baseLayer != null ? baseLayer.getMaskBitmap() : null;
    }

    public void setStrokes(List<defPackage.BrushStroke> strokes, defPackage.BrushStroke pendingBrushStroke) {
        if (baseLayer != null) {
            baseLayer.setStrokes(strokes, pendingBrushStroke);
        }
    }

    /**
     * Returns false when there is no base layer; otherwise BitmapLayer.commitOrRevert decides.
     */
    public boolean commitOrRevert(boolean commit) {
        return baseLayer != null && baseLayer.commitOrRevert(commit);
    }

    /**
     * Bakes the base layer's strokes into its bitmap (see BitmapLayer.commitStrokes).
     */
    public void commitStrokes() {
        if (baseLayer != null) {
            baseLayer.commitStrokes();
        }
    }

    /**
     * The base is drawn first and the mask second, so the mask is painted over the base; a hidden
     * mask is skipped.
     */
    @Override
    public void draw(Canvas canvas, int parentAlpha) {
        if (this.baseLayer != null) {
            this.baseLayer.draw(canvas, parentAlpha);
        }
        if (this.maskLayer != null && !maskLayer.hidden) {
            this.maskLayer.draw(canvas, parentAlpha);
        }
    }

    public void setColorAdjust(EditRendererBean adjust) {
        if (baseLayer != null) {
            baseLayer.setColorAdjust(adjust);
        }
    }

    public void updateColorFilter() {
        if (baseLayer != null) {
            baseLayer.updateColorFilter();
        }
    }

    /**
     * Returns null only when there is no base layer; otherwise the base layer's values, created on
     * demand.
     */
    public EditRendererBean getColorAdjust() {
        if (baseLayer != null) {
            return baseLayer.getColorAdjust();
        }
        return null;
    }

    @Override
    public int getAlpha() {
        if (baseLayer != null) {
            return baseLayer.getAlpha();
        }
        return 255;
    }

    @Override
    public int getWidth() {
        if (baseLayer != null) {
            return baseLayer.getWidth();
        }
        return 0;
    }

    @Override
    public int getHeight() {
        if (baseLayer != null) {
            return baseLayer.getHeight();
        }
        return 0;
    }

    /**
     * Also clears the base layer's bitmap, so the group then draws nothing from its base.
     */
    @Override
    public void onUpdate() {
        super.onUpdate();
        if (baseLayer != null) {
            baseLayer.onUpdate();
        }
    }

    @Override
    public BackgroundLayerElement getTarget() {
        return baseLayer != null ? baseLayer.getTarget() : target;
    }

    /**
     * The first call makes a MaskLayer bound to the base layer with a new element; later calls
     * replace only its bitmap. Each call deselects the mask, gives it the group's id as its layer
     * index and resets its matrix to identity, so any earlier move or scale of the mask is
     * discarded.
     */
    public MaskLayer addMask(Bitmap mask) {
        if (this.maskLayer == null) {
            this.maskLayer = new MaskLayer(baseLayer, new BackgroundLayerElement(), mask);
        } else {
            this.maskLayer.updateBitmap(mask);
        }
        this.maskLayer.setSelected(false);
        this.maskLayer.setLayerIndex(getLayerId());
        this.maskLayer.getMatrix().reset();
        return this.maskLayer;
    }

    /**
     * Compares by identity: only the group's current mask instance is removed, and any other layer
     * returns false.
     */
    public boolean removeMask(ILayer layer) {
        if (maskLayer == layer) {
            this.maskLayer = null;
            return true;
        }
        return false;
    }

    @Override
    public int getType() {
        return 0;
    }

    /** The kind of layer the group was made into (3: a template's image layer); 0 by default. */
    private int layerType;
    /** The group's edit was applied (kept after the edit panel closes). */
    private boolean applied;

    /** Re-reads how the group is drawn (its colour filter, and its mask's) after its element changed. */
    public void refresh() {
        if (baseLayer != null) {
            baseLayer.updateColorFilter();
        }
        if (maskLayer != null) {
            maskLayer.refresh();
        }
    }

    public void setLayerType(int layerType) {
        this.layerType = layerType;
    }

    public int getLayerType() {
        return layerType;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    public boolean isApplied() {
        return applied;
    }

    /**
     * Writes the group's picture to a PNG in the app's cache and makes it the element's file
     * (the cut-out's path); nothing happens without a picture.
     */
    public void saveCutout() {
        // getMaskBitmap returns the base layer's whole bitmap, so the file holds the erased
        // picture.
        Bitmap bitmap = getMaskBitmap();
        if (bitmap == null || target == null) {
            return;
        }
        java.io.File dir = new java.io.File(quanodor.AppContext.getContext().getCacheDir(), "cutout");
        dir.mkdirs();
        // The layer id plus the current time in milliseconds gives each save its own file name,
        // unless two saves run in the same millisecond.
        java.io.File file = new java.io.File(dir, "layer_" + getLayerId() + "_" + System.currentTimeMillis() + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored. The path is set after
            // compress whatever compress returns. An IOException from opening or closing the file
            // skips that step and leaves the old path, for example when the directory could not be
            // made.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            target.path = file.getAbsolutePath();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }
}
