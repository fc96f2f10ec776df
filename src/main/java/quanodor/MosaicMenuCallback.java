package quanodor;

import android.graphics.Bitmap;

/**
 * The photo editor's mosaic menu (id 10008): the mosaic pattern and pen, size and type of the
 * strokes, and undo/redo of the strokes drawn so far.
 */
public interface MosaicMenuCallback extends BaseCallback {
    void onPenBitmapChanged(Bitmap bitmap);

    Bitmap getBackgroundBitmap();

    void onMosaicBitmapChanged(Bitmap bitmap);

    void onPenSizeChanged(int size);

    void onPenTypeChanged(PenSettings.Type type);

    void onUndo();

    void onRedo();
}
