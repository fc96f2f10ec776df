package common;

import android.graphics.Bitmap;

import quanodor.BackgroundLayerElement;

/**
 * A canvas showing one background picture that a filter preview may replace: it shows a bitmap,
 * hands out the current one, keeps a shown preview as the new background, and describes that
 * background as a layer element for the history.
 */
public interface BackgroundView {
    void setBitmap(Bitmap bitmap);

    Bitmap getBackgroundBitmap();

    void commitBitmap();

    BackgroundLayerElement createBackgroundElement(String path);
}
