/*
 * Draws from onDraw alone: the setters only store values and invalidate, and the bar shows
 * progress whenever fixedPercentage is true or animating is false. The spinner runs only when
 * setFixedPercentage(false) and startAnimation are both in effect. Each spinner frame posts the
 * next one, so it needs no animator and stops once either flag changes.
 */
package defPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress bar: a grey ring with an arc for the progress (0..1). With a fixed percentage
 * the arc shows the progress that was set; otherwise, while animating, a short arc spins.
 */
public class PercentProgressBar extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private boolean fixedPercentage = true;
    private boolean animating;
    private float spinAngle;

    public PercentProgressBar(Context context) {
        this(context, null);
    }

    public PercentProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp, shared by rim and bar so the arc lies exactly on the rim.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(stroke);
        rimPaint.setColor(0x33FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.WHITE);
    }

    /** The progress as a fraction, clamped to 0..1. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setFixedPercentage(boolean fixed) {
        fixedPercentage = fixed;
        invalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        animating = true;
        invalidate();
    }

    public void stopAnimation() {
        animating = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so insetting by the full stroke width keeps it
        // inside the padded area.
        float inset = barPaint.getStrokeWidth();
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (fixedPercentage || !animating) {
            // -90 starts at twelve o'clock and the sweep runs clockwise: progress 0.25 gives a 90
            // degree arc to three o'clock.
            canvas.drawArc(bounds, -90, 360 * progress, false, barPaint);
        } else {
            canvas.drawArc(bounds, spinAngle - 90, 90, false, barPaint);
            // 8 degrees per frame is one turn in 45 frames; the modulo keeps the angle within
            // 0..359.
            spinAngle = (spinAngle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
