/*
 * Reacts to the copy icon only when the finger lifts: down and move do nothing, and up hands the
 * view's handled layer to its layer listener.
 */
package quanodor;

import android.view.MotionEvent;

import defPackage.LayerOperationListener;
import defPackage.StickerEditView;

/**
 * The copy icon asks the listener to duplicate the selected layer.
 */
public class CopyIconHandler implements IconHandler {
    @Override
    public void onActionDown(StickerEditView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerEditView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerEditView stickerView, MotionEvent event) {
        LayerOperationListener listener = stickerView.getLayerOperationListener();
        // Without a listener the tap is dropped silently.
        if (listener != null) {
            listener.onLayerCopyRequested(stickerView.getHandingLayer());
        }
    }
}
