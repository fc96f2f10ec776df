/*
 * On a single tap, notifies the canvas view that a layer was selected and returns false.
 */
package com.ellevan.edit.widget;

import android.view.MotionEvent;

import com.ellevan.edit.ui.StoryEditCanvasView;

public class SelectLayerTapListener implements GestureListener {

    @Override
    public boolean onSingleTap(StoryEditCanvasView view, MotionEvent e) {

        view.notifyLayerSelected();
        return false;
    }
}
