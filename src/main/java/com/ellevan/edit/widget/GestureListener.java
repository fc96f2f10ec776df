/*
 * Declares tap and scroll callbacks that each receive the canvas view. Both default to doing
 * nothing and returning false, so an implementer overrides only the event it handles.
 */
package com.ellevan.edit.widget;

import android.view.MotionEvent;

import com.ellevan.edit.ui.StoryEditCanvasView;

/**
 * 监听单点、滑动
 */
public interface GestureListener {

    default boolean onSingleTap(StoryEditCanvasView stickerView, MotionEvent e){
        return false;
    }

    default boolean onScroll(StoryEditCanvasView stickerView, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
        return false;
    }
}
