/*
 * On scroll, rotates the canvas view's current layer using only the latest event e2; the start
 * event and distances are ignored.
 */
package com.ellevan.edit.widget;

import android.view.MotionEvent;

import com.ellevan.edit.ui.StoryEditCanvasView;

public class LongPressListener implements GestureListener {

    @Override
    public boolean onScroll(StoryEditCanvasView stickerView, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
        // 旋转当前layer
        stickerView.rotateCurrentLayer(e2);
        return false;
    }
}
