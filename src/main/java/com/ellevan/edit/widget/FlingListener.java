/*
 * On scroll, moves the canvas view's current layer, passing both touch events and the scroll
 * distances through unchanged. Taps keep the default.
 */
package com.ellevan.edit.widget;

import android.view.MotionEvent;

import com.ellevan.edit.ui.StoryEditCanvasView;

public class FlingListener implements GestureListener {

    @Override
    public boolean onScroll(StoryEditCanvasView stickerView, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
        // 移动当前layer
        stickerView.moveCurrentLayer(e1, e2, distanceX, distanceY);
        return false;
    }
}
