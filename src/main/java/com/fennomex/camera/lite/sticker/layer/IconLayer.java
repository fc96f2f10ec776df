/*
 * A drawable layer used as an on-canvas control icon, drawn as a shadowed circle under its
 * drawable. It receives touch callbacks as an IconHandler and forwards each one to an optional
 * handler set by the caller; with no handler, events are dropped. The circle's center comes from
 * centerX and centerY, which the caller sets separately from the layer matrix, and gravity is a
 * stored int.
 */
package com.fennomex.camera.lite.sticker.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.belsaren.quanodor.free.CameraApp;

import defPackage.StickerEditView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import quanodor.IconHandler;
import quanodor.ScreenUtils;

public class IconLayer extends DrawableLayer implements IconHandler {
    private float centerX;
    private float centerY;
    private float radius;
    private float offset;
    private IconHandler listener;
    private int gravity = 0;
    /**
     * Translucent black used for the circle's shadow.
     */
    final int shadowColor = Color.parseColor("#33000000");

    /**
     * The radius is 12 dp converted to pixels through the application's global context, so it
     * follows the device density.
     */
    public IconLayer(Drawable mDrawable, @Gravity int defaultGravity) {
        super(mDrawable);
        offset = 10;
        radius = ScreenUtils.dpToPx(CameraApp.getGlobalContext(), 12.0F);
        gravity = defaultGravity;
    }

    /**
     * Sets a shadow layer on the caller's paint, which stays on it after this call returns. It
     * then draws the circle at the stored center, which is 0,0 until set, and draws the drawable
     * through the parent class with z index 0.
     */
    public void drawWithShadow(Canvas canvas, Paint paint) {
        paint.setShadowLayer(4, 0, 2, shadowColor);
        canvas.drawCircle(centerX, centerY, radius, paint);
        super.draw(canvas, 0);
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public void onActionDown(StickerEditView sticker_edit_view, MotionEvent event) {
        if (listener != null) {
            listener.onActionDown(sticker_edit_view, event);
        }
    }

    @Override
    public void onActionMove(StickerEditView sticker_edit_view, MotionEvent event) {
        if (listener != null) {
            listener.onActionMove(sticker_edit_view, event);
        }
    }

    @Override
    public void onActionUp(StickerEditView sticker_edit_view, MotionEvent event) {
        if (listener != null) {
            listener.onActionUp(sticker_edit_view, event);
        }
    }

    public IconHandler getHandler() {
        return listener;
    }

    public void setHandler(IconHandler listener) {
        this.listener = listener;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Gravity {

    }
}
