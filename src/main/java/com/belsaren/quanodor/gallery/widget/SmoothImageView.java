/*
 * Adds drag-to-dismiss and tap reporting to the base zoomable image view. onDrag handles moves
 * while the picture is at its normal scale: it keeps the drag distance in dragY, moves the view by
 * it and reports a page alpha. onTouchEvent then decides on release whether to leave or spring
 * back. dragY is the state the two share, and it is reset after every release.
 */
package com.belsaren.quanodor.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import quanodor.ScrollInterceptView;

/**
 * The full-screen preview image: a tap is reported, and dragging the unzoomed picture down fades
 * the page (alpha 255 to 0) and, released far enough, leaves the preview.
 */
public class SmoothImageView extends ScrollInterceptView {

    public interface AlphaChangeListener {
        void onAlphaChange(int alpha);
    }

    public interface SingleTapListener {
        void onSingleTap();
    }

    public interface TransformOutListener {
        void onTransformOut();
    }

    private AlphaChangeListener alphaChangeListener;
    private SingleTapListener singleTapListener;
    private TransformOutListener transformOutListener;
    private float dragY;

    public SmoothImageView(Context context) {
        super(context);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlphaChangeListener(AlphaChangeListener listener) {
        alphaChangeListener = listener;
    }

    public void setSingleTapListener(SingleTapListener listener) {
        singleTapListener = listener;
    }

    public void setTransformOutListener(TransformOutListener listener) {
        transformOutListener = listener;
    }

    @Override
    protected void onSingleTap() {
        if (singleTapListener != null) {
            singleTapListener.onSingleTap();
        }
    }

    @Override
    protected boolean onDrag(float dx, float dy) {
        // When zoomed in, the drag pans the picture through the base class instead.
        if (getScale() > 1.01f) {
            return super.onDrag(dx, dy);
        }
        // Clamped at 0 so the picture cannot be dragged above its place. For example, dy -30 from
        // rest gives dragY 30.
        dragY = Math.max(0, dragY - dy);
        setTranslationY(dragY);
        // With height 1200 and dragY 300, the alpha is 255 times 0.75, which gives 191. The height
        // check avoids dividing by zero before layout.
        if (alphaChangeListener != null && getHeight() > 0) {
            alphaChangeListener.onAlphaChange((int) (255 * Math.max(0f, 1f - dragY / getHeight())));
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragY > 0) {
            // Leaving needs more than a quarter of the height: with height 1200, a drag of 301
            // leaves and 300 springs back. With no listener set, it always springs back.
            if (dragY > getHeight() / 4f && transformOutListener != null) {
                transformOutListener.onTransformOut();
            } else {
                setTranslationY(0);
                if (alphaChangeListener != null) {
                    alphaChangeListener.onAlphaChange(255);
                }
            }
            // Cleared in both cases, so the next drag starts from rest.
            dragY = 0;
        }
        return handled;
    }
}
