/*
 * On a single tap, tells the canvas view to edit its current layer; scrolls keep the interface
 * default.
 */
package com.ellevan.edit.widget;

import android.view.MotionEvent;

import com.ellevan.edit.ui.StoryEditCanvasView;

public class EditLayerTapListener implements GestureListener {
    @Override
    public boolean onSingleTap(StoryEditCanvasView stickerView, MotionEvent e){
        stickerView.editCurrentLayer();
        return false;
    }
}
