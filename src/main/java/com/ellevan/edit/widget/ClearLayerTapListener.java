/*
 * On a single tap, asks the canvas view to clear its current layer and returns false.
 */
package com.ellevan.edit.widget;

import android.view.MotionEvent;

import com.ellevan.edit.ui.StoryEditCanvasView;

public class ClearLayerTapListener implements GestureListener {
    @Override
    public boolean onSingleTap(StoryEditCanvasView stickerView, MotionEvent e){
        // 清除当前layer
        stickerView.clearCurrentLayer();
        return false;
    }
}
