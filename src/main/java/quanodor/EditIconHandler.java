package quanodor;

import android.view.MotionEvent;

import defPackage.LayerOperationListener;
import defPackage.StickerEditView;

/**
 * The edit icon asks the listener to open the selected layer's editor (the text editor for text).
 */
public class EditIconHandler implements IconHandler {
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
            listener.onLayerEditRequested(stickerView.getHandingLayer());
        }
    }
}
