package com.fennomex.camera.lite.sticker.layer;

import android.graphics.Bitmap;

import quanodor.BackgroundLayerElement;

/**
 * A layer drawn over a source layer (the group's base or the background): it keeps its own
 * bitmap, drawn with the source's blend and colour rules, and can be hidden without removing it.
 */
public class MaskLayer extends BitmapLayer {
    private final BitmapLayer sourceLayer;
    public boolean hidden;

    public MaskLayer(BitmapLayer sourceLayer, BackgroundLayerElement element, Bitmap bitmap) {
        super(element, bitmap);
        this.sourceLayer = sourceLayer;
    }

    public BitmapLayer getSourceLayer() {
        return sourceLayer;
    }

    /** Replaces the mask image; the layer keeps its own mutable copy. */
    public void updateBitmap(Bitmap bitmap) {
        onBitmapSet(bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }
}
