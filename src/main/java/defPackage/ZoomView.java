/*
 * Turns pinch gestures into zoom steps and shows the current zoom as a label. The
 * ScaleGestureDetector reports to onScale, which scales a ring radius kept between minRadius and
 * maxRadius and maps it back onto 0..maxZoom for the ZoomListener. The host sets the range with
 * setZoomMax, pushes the current step with setZoom, and pushes the value to print with
 * setZoomValue. onDraw centres an "N.Fx" label and recomputes maxRadius from the view size. The
 * view is invisible except between onScaleBegin and onScaleEnd.
 */
package defPackage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.ellevan.edit.R;
import com.belsaren.quanodor.free.model.AspectRatio;

public class ZoomView extends View implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Built with this view as its listener, so onScaleBegin, onScale and onScaleEnd below are its
     * callbacks.
     */
    private ScaleGestureDetector scaleDetector;

    private Paint textPaint;
    private Rect textBounds;
    private Paint ringPaint;

    private int strokeWidth;

    private int centerY;
    private int centerX;

    /**
     * Assigned only in onDraw, so it stays 0 until the view has drawn once; setZoom and onScale
     * use whatever value is current.
     */
    private float maxRadius;
    /**
     * Current radius in pixels, kept between minRadius and maxRadius in onScale; it is the value
     * that gets mapped to and from zoom steps.
     */
    private int zoomRadius;
    private float minRadius;

    private ZoomListener zoomListener;

    /**
     * The integer part and the first decimal digit of the label, filled by setZoomValue.
     */
    private int zoomInteger;
    private int zoomFraction;

    private int minZoom;
    private int maxZoom;
    private AspectRatio aspectRatio = null;

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = context.getResources();

        // Init the paint instance
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);

        // Create a paint object for the text
        textPaint = new Paint(ringPaint);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.zoom_font_size));
        textPaint.setTextAlign(Paint.Align.LEFT);
        // The alpha of 192 out of 255 makes the label partly transparent, while it keeps the white
        // of ringPaint it was copied from.
        textPaint.setAlpha(192);

        strokeWidth = resources.getDimensionPixelSize(R.dimen.focus_inner_stroke);

        scaleDetector = new ScaleGestureDetector(context, this);

        minRadius = resources.getDimensionPixelSize(R.dimen.zoom_ring_min);
        textBounds = new Rect();
        // The view starts hidden, and only a scale gesture makes it visible.
        setVisibility(View.INVISIBLE);
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        if (aspectRatio == null) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (aspectRatio == null) {
            setMeasuredDimension(originalWidth, originalHeight);
        } else {
            // This uses the same fitting as AspectRatioImageView: the side that would overflow the
            // ratio is shortened, with integer division.
            if (originalWidth < originalHeight * aspectRatio.getX() / aspectRatio.getY()) {
                int calculatedHeight = originalWidth * aspectRatio.getY() / aspectRatio.getX();
                setMeasuredDimension(originalWidth, calculatedHeight);
            } else {
                setMeasuredDimension(originalHeight * aspectRatio.getX() / aspectRatio.getY(),
                        originalHeight);
            }
        }
    }

    public void setZoomMax(int zoomMax) {
        maxZoom = zoomMax;
        // The lower end of the zoom range is always 0 here.
        minZoom = 0;
    }

    public void setZoom(int zoomStep) {
        // This maps the step linearly onto the radius range. For example, with minRadius 40,
        // maxRadius 200 and maxZoom 10, step 5 gives 5*160/10+40 = 120.
        zoomRadius = (int) (((zoomStep) * (maxRadius - minRadius) / (maxZoom - minZoom)) + minRadius);
    }

    /**
     * zoomValue is read in hundredths, and digits past the first decimal are dropped. For example,
     * 257 gives 25 tenths, which prints as "2.5x".
     */
    public void setZoomValue(int zoomValue) {
        int tenths = zoomValue / 10;
        zoomInteger = tenths / 10;
        zoomFraction = tenths % 10;
    }

    public void setOnZoomChangeListener(ZoomListener listener) {
        zoomListener = listener;
    }

    public interface ZoomListener {
        void onZoomStart();

        void onZoomChanged(int value);

        void onZoomEnd();
    }

    @Override
    public void onDraw(Canvas canvas) {
        centerX = (getWidth() - 0) / 2;
        centerY = (getHeight() - 0) / 2;

        maxRadius = Math.min(getWidth(), getHeight());
        // For a 1080x1920 view with minRadius 40, this gives (1080-40)/2 = 520.
        maxRadius = (maxRadius - minRadius) / 2.0f;

        ringPaint.setStrokeWidth(strokeWidth);

        String text = zoomInteger + "." + zoomFraction + "x";

        // The text bounds are measured relative to the baseline origin, so subtracting their
        // centre puts the label's middle on the view's centre on both axes.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text,
                (float) (centerX) - textBounds.centerX(),
                (float) (centerY) - textBounds.centerY(), textPaint);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();

        // Squaring the factor makes the radius react faster. A factor of 1.1 grows the radius by
        // 21%.
        int newRadiusPx = (int) (zoomRadius * scaleFactor * scaleFactor);

        float validRadiusPx = Math.max(minRadius, newRadiusPx);
        validRadiusPx = Math.min(maxRadius, validRadiusPx);

        if (zoomListener != null) {
            // The radius and the listener only change when a listener is set and the integer
            // radius actually moved. Without a listener, pinching never changes zoomRadius.
            if ((int) validRadiusPx != this.zoomRadius) {
                zoomRadius = (int) validRadiusPx;

                // Map the ring radius back onto the zoom range.
                int zoomValue = minZoom + (int) ((zoomRadius - minRadius) * (maxZoom - minZoom)
                        / (maxRadius - minRadius));
                // This is the inverse of setZoom. For example, radius 120 with min 40, max 200 and
                // maxZoom 10 gives (80*10)/160 = 5.
                zoomListener.onZoomChanged(zoomValue);
            }
        }

        invalidate();

        // Returning true tells the detector the factor was consumed, so the next factor is
        // measured from the current span rather than the gesture start.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        setVisibility(View.VISIBLE);
        if (zoomListener != null) {
            zoomListener.onZoomStart();
        }
        // Returning true lets the detector go on to deliver onScale events for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        setVisibility(View.INVISIBLE);
        if (zoomListener != null) {
            zoomListener.onZoomEnd();
        }
    }
}
