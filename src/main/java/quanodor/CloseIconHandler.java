package quanodor;

import android.view.MotionEvent;

import defPackage.LayerOperationListener;
import defPackage.StickerEditView;

/**
 * The close icon removes the selected layer (a mask layer is hidden and reported removed).
 */
public class CloseIconHandler implements IconHandler {
    @Override
    public void onActionDown(StickerEditView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerEditView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerEditView stickerView, MotionEvent event) {
        stickerView.removeSelectedLayer();
    }
}
