package quanodor;

import android.view.MotionEvent;

import defPackage.LayerOperationListener;
import defPackage.StickerEditView;

/**
 * The delete icon on the background frame: the listener decides what deleting the background means.
 */
public class DeleteIconHandler implements IconHandler {
    @Override
    public void onActionDown(StickerEditView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerEditView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerEditView stickerView, MotionEvent event) {
        LayerOperationListener listener = stickerView.getLayerOperationListener();
        if (listener != null) {
            listener.onLayerDeleted(stickerView.getHandingLayer());
        }
    }
}
