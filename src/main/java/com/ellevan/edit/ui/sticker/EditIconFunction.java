/*
 * Wraps a drawable as an editing handle on the story canvas and forwards scroll and single-tap
 * gestures to an optional listener, returning false when none is set. The gravity given at
 * construction, the icon size and the offsets are only stored here for callers to read.
 */
package com.ellevan.edit.ui.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.ellevan.edit.ui.StoryEditCanvasView;
import com.ellevan.edit.widget.DrawableSticker;
import com.ellevan.edit.widget.GestureListener;
import com.fennomex.camera.lite.AppHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import quanodor.ScreenUtils;

public class EditIconFunction extends DrawableSticker implements GestureListener {
    /**
     * Source-only marker annotation with no members; the stored gravity is a plain int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Gravity {}

    /**
     * Defaults to 12 dp converted to pixels through the app context when the object is created.
     */
    private float iconSize = ScreenUtils.dpToPx(AppHelper.getAppContext(), 12.0f);
    private float defaultPadding = 10;
    private int gravity = 0;

    public EditIconFunction(Drawable drawable, int gravity) {
        super(drawable);
        this.gravity = gravity;
    }
    /**
     * The paint argument is ignored; the drawable draws with its own state.
     */
    public void drawIcon(Canvas canvas, Paint paint) {
        super.draw(canvas);
    }

    private float offsetX, offsetY;
    public float getOffsetX() {
        return offsetX;
    }
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }
    public float getOffsetY() {
        return offsetY;
    }
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
    public float getIconSize() {
        return iconSize;
    }
    public void setIconSize(float iconSize) {
        this.iconSize = iconSize;
    }

    @Override
    public boolean onScroll(StoryEditCanvasView view, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (listener != null) {
            return listener.onScroll(view, e1, e2, distanceX, distanceY);
        }
        return false;
    }

    @Override
    public boolean onSingleTap(StoryEditCanvasView view, MotionEvent e) {
        if (listener != null) {
            return listener.onSingleTap(view, e);
        }
        return false;
    }

    /**
     * Null until setListener is called; both gesture callbacks check it before forwarding.
     */
    private GestureListener listener;

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    public int getGravity() {
        return gravity;
    }
}
