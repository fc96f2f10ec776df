/*
 * Wraps a Drawable as a sticker. Its bounds are fixed once at the intrinsic size, and draw paints
 * it through the inherited matrix.
 */
package com.ellevan.edit.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends BaseStickerFunction {
    private Drawable drawable;
    private Rect drawableBounds;

    public DrawableSticker(Drawable drawable){
        this.drawable = drawable;
        // Bounds are read once here, so a Drawable whose intrinsic size later changes keeps the
        // old rectangle.
        drawableBounds = new Rect(0, 0, getWidth(), getHeight());
    }

    public void draw(Canvas canvas){
        // The save/restore pair leaves the canvas transform unchanged for whatever is drawn
        // afterwards.
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(drawableBounds);
        drawable.draw(canvas);
        canvas.restore();
    }

    public int getWidth(){
        return drawable.getIntrinsicWidth();
    }

    public int getHeight(){
        return drawable.getIntrinsicHeight();
    }
}
