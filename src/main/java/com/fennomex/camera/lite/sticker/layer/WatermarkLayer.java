package com.fennomex.camera.lite.sticker.layer;

import android.graphics.Bitmap;
import android.graphics.RectF;

import defPackage.WatermarkBean;
import quanodor.BackgroundLayerElement;

/**
 * The single watermark over the edited image. It keeps itself in the bottom-right corner of the
 * image's display rect, a quarter of its width wide, until the user moves it; hidden marks it as
 * taken off the export.
 */
public class WatermarkLayer extends BitmapLayer {
    private static final float WIDTH_RATIO = 0.25f;
    private static final float MARGIN_RATIO = 0.03f;
    private final RectF displayRect = new RectF();
    private final RectF placedRect = new RectF();
    private WatermarkBean watermark;
    private boolean isDefault;
    private boolean placed;
    public boolean hidden;
    public boolean removed;
    public boolean locked;

    public WatermarkLayer(BackgroundLayerElement element, Bitmap bitmap) {
        super(element, bitmap);
    }

    public void setWatermark(WatermarkBean watermark, boolean isDefault) {
        this.watermark = watermark;
        this.isDefault = isDefault;
    }

    public WatermarkBean getWatermark() {
        return watermark;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public void onBitmapSet(Bitmap bitmap) {
        super.onBitmapSet(bitmap);
        placed = false;
    }

    /** The next display rect puts the watermark back in its corner. */
    public void resetPosition() {
        placed = false;
    }

    /** Shows the watermark again after it was hidden. */
    public void applyChanges() {
        hidden = false;
        super.hidden = false;
        selected = false;
        resetPosition();
    }

    /**
     * Given the image's display rect on every frame; places the watermark when it has not been
     * placed for this rect yet.
     */
    public void setDisplayRect(RectF rect) {
        if (rect == null || rect.isEmpty() || getWidth() == 0) {
            return;
        }
        displayRect.set(rect);
        if (placed && placedRect.equals(displayRect)) {
            return;
        }
        float scale = displayRect.width() * WIDTH_RATIO / getWidth();
        float margin = displayRect.width() * MARGIN_RATIO;
        getMatrix().reset();
        getMatrix().postScale(scale, scale);
        getMatrix().postTranslate(displayRect.right - margin - getWidth() * scale,
                displayRect.bottom - margin - getHeight() * scale);
        placedRect.set(displayRect);
        placed = true;
    }

    @Override
    public int getType() {
        return 6;
    }
}
