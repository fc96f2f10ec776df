/*
 * Draws a magnifier: a dark grey background, the given bitmap stretched over the whole view, and a
 * stroked blue circle at the centre. setBitmap, setCenterBlueRadius and setTouchPosition store
 * their value and invalidate, so the next onDraw uses it. The circle is scaled from bitmap pixels
 * to view pixels.
 */
package defPackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import quanodor.GraffitiView;

/**
 * The smart-crop magnifier: what lies under the finger, with a blue circle the size of the brush
 * in its middle.
 */
public class CropPreviewSmallView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private int radius;
    private GraffitiView graffitiView;
    private float touchX;
    private float touchY;

    public CropPreviewSmallView(Context context) {
        this(context, null);
    }

    public CropPreviewSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.rgb(0x2F, 0x8C, 0xFF));
        // The stroke is 2dp, converted with the screen density.
        circlePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setGraffitiView(GraffitiView view) {
        graffitiView = view;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /** radius: the brush diameter in pixels, as GraffitiView reports it. */
    public void setCenterBlueRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setTouchPosition(float x, float y) {
        touchX = x;
        touchY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.DKGRAY);
        // A null or recycled bitmap leaves only the grey background.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), bitmapPaint);
        }
        // Bitmap pixels map to view pixels by width alone. With no bitmap the scale is 1.
        float scale = bitmap != null ? getWidth() / (float) bitmap.getWidth() : 1f;
        // The stored value is a diameter, so it is halved, then scaled and kept to at least 2px.
        // For example, 60 on a 300px-wide bitmap in a 150px view gives 60 / 2 * 0.5 = 15px.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.max(2f, radius / 2f * scale), circlePaint);
    }
}
