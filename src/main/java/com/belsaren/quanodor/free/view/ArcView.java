/*
 * Custom View that fills a circle of configurable radius and color. The radius is also the default
 * size when measuring, and the view is always measured square.
 */
package com.belsaren.quanodor.free.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fennomex.camera.lite.R;

public class ArcView extends View {
    private Paint paint = new Paint();
    private float scale = 1.0f;
    private float radius = 380f;
    private int color;

    public ArcView(Context context) {
        super(context);
    }

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.ArcView, 0, 0);
        // Styleable index 0 holds the color and index 1 the radius. White and 190 are used when an
        // attribute is absent, replacing the field default of 380.
        color = typedArray.getColor(0, Color.parseColor("#ffffff"));
        radius = typedArray.getDimension(1, 190f);
        typedArray.recycle();

        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(20f);
    }

    public ArcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle is centered at (radius, radius), so its left and top edges touch the view's
        // edges.
        canvas.drawCircle(radius, radius, radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureDimension(widthMeasureSpec);
        int height = measureDimension(heightMeasureSpec);
        // Taking the smaller side keeps the view square; for example, 300 by 200 measures as 200
        // by 200.
        int w = Math.min(width, height);
        setMeasuredDimension(w, w);
    }

    private int measureDimension(int measureSpec) {
        // EXACTLY uses the parent's size, and AT_MOST caps the radius by it (radius 190 with limit
        // 150 gives 150). UNSPECIFIED keeps the radius.
        int result = (int) radius;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    public void setRadius(float r) {
        radius = r;
        invalidate();
    }

    @Override
    public void setAlpha(float alpha) {
        // Only the paint's alpha changes, not the View's own alpha; 0.5 becomes 127 and takes
        // effect on the next draw.
        paint.setAlpha((int) (255 * alpha));
    }
}
