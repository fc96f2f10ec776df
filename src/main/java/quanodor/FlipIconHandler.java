/*
 * Acts only when the finger lifts from the flip icon: the down and move events do nothing, and the
 * up asks the sticker view to flip its layer's bitmap.
 */
package quanodor;

import android.view.MotionEvent;

import defPackage.LayerOperationListener;
import defPackage.StickerEditView;

/**
 * The flip icon mirrors the selected layer horizontally.
 */
public class FlipIconHandler implements IconHandler {
    @Override
    public void onActionDown(StickerEditView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerEditView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerEditView stickerView, MotionEvent event) {
        stickerView.flipLayerBitmap();
    }
}
