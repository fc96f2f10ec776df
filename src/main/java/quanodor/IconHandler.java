package quanodor;

import android.view.MotionEvent;

import defPackage.StickerEditView;

/**
 * What a control icon on the selected layer does when it is pressed, dragged and released.
 */
public interface IconHandler {
    void onActionDown(StickerEditView stickerView, MotionEvent event);

    void onActionMove(StickerEditView stickerView, MotionEvent event);

    void onActionUp(StickerEditView stickerView, MotionEvent event);
}
