package com.fennomex.camera.lite.sticker.layer;

import android.graphics.Bitmap;

import quanodor.BackgroundLayerElement;
import quanodor.EditRendererBean;

/**
 * A layer drawn over a source layer (the group's base or the background): it keeps its own
 * bitmap, drawn with the source's blend and colour rules, and can be hidden without removing it.
 */
public class MaskLayer extends BitmapLayer {
    private final BitmapLayer sourceLayer;
    /** 0 shows the mask inside the source's shape; other modes keep the source where the mask is opaque. */
    private int mode;
    private Runnable invalidateCallback;

    public MaskLayer(BitmapLayer sourceLayer, BackgroundLayerElement element, Bitmap bitmap) {
        super(element, bitmap);
        this.sourceLayer = sourceLayer;
    }

    public BitmapLayer getSourceLayer() {
        return sourceLayer;
    }

    /** A group's mask holds its group's id as its index (LayerGroup.addMask); the background's has 0. */
    @Override
    public int getGroupId() {
        return getLayerIndex();
    }

    /** Replaces the mask image; the layer keeps its own mutable copy. */
    public void updateBitmap(Bitmap bitmap) {
        onBitmapSet(bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    public void setMaskBitmap(Bitmap bitmap) {
        updateBitmap(bitmap);
    }

    public int getMaskMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        if (invalidateCallback != null) {
            invalidateCallback.run();
        }
    }

    public EditRendererBean getEditRendererBean() {
        return getColorAdjust();
    }

    /** Run when the mask changes how it looks, so the view holding it redraws. */
    public void setInvalidateCallback(Runnable callback) {
        this.invalidateCallback = callback;
    }

    /** Makes the mask's bitmap a mutable ARGB_8888 copy before a filter is applied to it. */
    public void prepareFilter() {
        Bitmap bitmap = getMaskBitmap();
        if (bitmap != null && (!bitmap.isMutable() || bitmap.getConfig() != Bitmap.Config.ARGB_8888)) {
            onBitmapSet(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        }
    }

    /** Applies the erase strokes drawn on the mask (see BitmapLayer.commitErasure). */
    public boolean commit() {
        return commitErasure();
    }

    /** Re-reads how the mask is drawn from its target and redraws the view holding it. */
    public void refresh() {
        updateColorFilter();
        if (invalidateCallback != null) {
            invalidateCallback.run();
        }
    }

    /** A separate copy of this mask (target, bitmap, matrix, id and index), kept as a snapshot. */
    public MaskLayer duplicate() {
        Bitmap bitmap = getMaskBitmap();
        MaskLayer copy = new MaskLayer(sourceLayer, getTarget() == null ? null : getTarget().copy(),
                bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true));
        copy.mode = mode;
        copy.hidden = hidden;
        copy.setMatrix(new android.graphics.Matrix(getMatrix()));
        copy.setLayerId(getLayerId());
        copy.setLayerIndex(getLayerIndex());
        return copy;
    }
}
