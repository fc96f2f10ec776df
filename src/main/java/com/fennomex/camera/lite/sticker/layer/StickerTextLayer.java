/*
 * Draws one line of text inside a padded, rounded box, through the layer's matrix. setHintText
 * stores the text, with null turned into an empty string. refresh measures it into width and
 * height, and draw and the size getters use those values, so refresh must follow setHintText or
 * they stay at the old text's size.
 */
package com.fennomex.camera.lite.sticker.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;

/**
 * The hint a text menu puts on the canvas ("double-click to add text"): one line of white text on
 * a dark rounded box. refresh() measures the text again after setHintText.
 */
public class StickerTextLayer extends ILayer {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final float padding;
    private String hintText = "";
    private int width;
    private int height;

    public StickerTextLayer(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics()));
        boxPaint.setColor(0x99000000);
        // The padding, 12 dp, is also the box's corner radius; the text is 18 sp.
        padding = 12 * density;
    }

    public StickerTextLayer setHintText(String text) {
        hintText = text == null ? "" : text;
        return this;
    }

    public StickerTextLayer refresh() {
        textPaint.getTextBounds(hintText, 0, hintText.length(), textBounds);
        // The text's tight bounds plus padding on both sides: bounds of 200 x 40 at density 2
        // (padding 24) give 248 x 88.
        width = (int) (textBounds.width() + padding * 2);
        height = (int) (textBounds.height() + padding * 2);
        return this;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public void draw(Canvas canvas, int zIndex) {
        canvas.save();
        canvas.concat(getMatrix());
        canvas.drawRoundRect(new RectF(0, 0, width, height), padding, padding, boxPaint);
        // Subtracting the bounds' left and top puts the ink at padding from the box edge; top is
        // negative above the baseline, so a top of -30 puts the baseline at padding + 30.
        canvas.drawText(hintText, padding - textBounds.left, padding - textBounds.top, textPaint);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
