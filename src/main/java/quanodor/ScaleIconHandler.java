package quanodor;

import android.view.MotionEvent;

import defPackage.LayerOperationListener;
import defPackage.StickerEditView;

/**
 * The scale icon scales and rotates the selected layer while it is dragged.
 */
public class ScaleIconHandler implements IconHandler {
    @Override
    public void onActionDown(StickerEditView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerEditView stickerView, MotionEvent event) {
        // Scales and turns the selected layer about its centre as the finger moves.
        stickerView.scaleSelectedLayer(event);
    }

    @Override
    public void onActionUp(StickerEditView stickerView, MotionEvent event) {
        LayerOperationListener listener = stickerView.getLayerOperationListener();
        if (listener != null) {
            listener.onLayerZoomEnd(stickerView.getHandingLayer());
        }
    }
}
