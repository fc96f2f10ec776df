/*
 * Only lifting the finger on the icon acts. Down and move are ignored, and on up the sticker
 * view's layer listener is asked to recut the layer being handled.
 */
package quanodor;

import android.view.MotionEvent;

import defPackage.LayerOperationListener;
import defPackage.StickerEditView;

/**
 * The recut icon asks the listener to cut the selected cutout out again.
 */
public class RecutIconHandler implements IconHandler {
    @Override
    public void onActionDown(StickerEditView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerEditView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerEditView stickerView, MotionEvent event) {
        LayerOperationListener listener = stickerView.getLayerOperationListener();
        // With no listener set, the press is dropped.
        if (listener != null) {
            listener.onLayerRecutRequested(stickerView.getHandingLayer());
        }
    }
}
