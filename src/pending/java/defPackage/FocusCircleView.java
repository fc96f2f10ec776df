/*
 * Draws the tap-to-focus indicator: an outer FocusRing and an InnerRing held in a FocusGroup,
 * which draws them and gives the current time. setFocusPoint moves both ring centres, startFocus
 * calls the outer ring's enter and grows the inner ring to currentRadius, and finishFocus calls
 * exit on rings still showing. setRadiusRatio then resizes the inner ring while it is the current
 * animation. onMeasure fits the view to an optional aspect ratio and records the fitted bounds,
 * which onDraw clips to and which give the outer ring its centre when updateCenter runs.
 */
package defPackage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ellevan.edit.R;
import com.belsaren.quanodor.free.model.AspectRatio;

public class FocusCircleView extends View implements FocusLifecycle, FocusTouchListener {
    /**
     * currentRadius returns to this value on every measure pass.
     */
    private final float initialRadius;

    private final RadiusInterpolator radiusInterpolator;

    private final FocusGroup focusGroup;
    private final InnerRing innerRing;

    private final FocusRing outerRing;

    private boolean needsLayout;

    private float currentRadius;

    private FocusAnimation currentAnimation;
    private RectF viewRect;

    private AspectRatio aspectRatio;
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    public FocusCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();

        Paint focusPaint = createFocusPaint(resources, R.color.focus_color);

        float minCircleSize = resources.getDimensionPixelSize(R.dimen.focus_circle_min_size);

        float maxCircleSize = resources.getDimensionPixelSize(R.dimen.focus_circle_max_size);

        initialRadius = resources.getDimensionPixelSize(R.dimen.focus_circle_initial_size);
        // It is built from 0, 1 and the min and max circle sizes; setRadiusRatio clamps a ratio
        // with it and then interpolates a radius.
        radiusInterpolator = new RadiusInterpolator(0, 1f, minCircleSize, maxCircleSize);

        focusGroup = new FocusGroup(this, new FocusStyles.DefaultStyle());
        outerRing = new FocusRing(focusGroup, focusPaint, 1000, 250);
        innerRing = new InnerRing(focusGroup, focusPaint, 250);
        focusGroup.children.add(outerRing);
        focusGroup.children.add(innerRing);

        // This flag makes the first onDraw centre the outer ring; after that, onMeasure does it.
        needsLayout = true;

        currentRadius = initialRadius;
    }

    @Override
    public void startFocus() {
        focusGroup.invalidate();
        long currentTime = focusGroup.now();

        // The outer ring is entered only when visible and not already ending.
        if (outerRing.isVisible() && !outerRing.isEnding()) {
            outerRing.enter(currentTime);
        }

        innerRing.grow(currentTime, 0, currentRadius);

        // This is remembered so setRadius can resize it; before the first startFocus it is null
        // and setRadius does nothing.
        currentAnimation = innerRing;
    }

    @Override
    public void finishFocus() {
        long currentTime = focusGroup.now();

        if (innerRing.isVisible() && !innerRing.isEnding()) {
            // The inner ring exits only when it is visible, not already ending and not ended.
            if (!innerRing.isEnded()) {
                innerRing.exit(currentTime);
            }
        }

        if (outerRing.isVisible() && !outerRing.isEnding()) {
            outerRing.exit(currentTime);
        }
    }

    @Override
    public boolean setFocusPoint(float x, float y) {
        // The measured sizes are 0 until the first measure, so every point is refused before then;
        // only the upper bounds are checked.
        if (x >= measuredWidth || y >= measuredHeight) {
            return false;
        }
        outerRing.setCenterX((int) x);
        outerRing.setCenterY((int) y);

        innerRing.setCenterX((int) x);
        innerRing.setCenterY((int) y);

        return true;
    }

    public void setRadiusRatio(float ratio) {
        float value = radiusInterpolator.clamp(ratio);
        setRadius(radiusInterpolator.interpolate(value));
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

        int width = originalWidth;
        int height = originalHeight;

        if (aspectRatio == null) {
            setMeasuredDimension(originalWidth, originalHeight);
        } else {
            // With a ratio of 4:3 on 1080x1920, 1080 < 1920*4/3 = 2560, so the height becomes
            // 1080*3/4 = 810.
            if (originalWidth < originalHeight * aspectRatio.getX() / aspectRatio.getY()) {
                int calculatedHeight = originalWidth * aspectRatio.getY() / aspectRatio.getX();
                width = originalWidth;
                height = calculatedHeight;
                setMeasuredDimension(originalWidth, height);
            } else {
                height = originalHeight;
                width = originalHeight * aspectRatio.getX() / aspectRatio.getY();
                setMeasuredDimension(width, originalHeight);
            }
        }

        measuredHeight = height;
        measuredWidth = width;
        viewRect = new RectF(0, 0, width, height);
        // A radius set through setRadiusRatio is lost on each relayout.
        currentRadius = initialRadius;

        // Before the first draw, onDraw centres the ring instead, so both paths end in
        // updateCenter.
        if (!needsLayout) {
            updateCenter();
        }
    }

    @Override public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
        invalidate();
    }

    @Override
    public void resetFocus() {
        innerRing.reset();
        outerRing.reset();
    }

    @Override protected void onDraw(Canvas canvas) {
        if (needsLayout) {
            needsLayout = false;
            updateCenter();
        }

        if (viewRect != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // From API 28 on, clip operations that can grow the clip, such as REPLACE, are not
                // allowed, so the plain intersecting form is used there.
                canvas.clipRect(viewRect, Region.Op.REPLACE);
            } else {
                canvas.clipRect(viewRect);
            }
        }
        focusGroup.draw(canvas);
    }

    private void setRadius(float radius) {
        long currentTime = focusGroup.now();

        if (currentAnimation != null) {
            // A radius of 0.1 or less is ignored, and currentRadius keeps its old value.
            if (radius > 0.1f) {
                currentAnimation.setRadius(currentTime, radius);
                currentRadius = radius;
            }
        }
    }

    private void updateCenter() {
        Point center = computeCenter();
        // Only the outer ring is centred, and the inner ring keeps the last focus point.
        outerRing.setCenterX(center.x);
        outerRing.setCenterY(center.y);
    }

    private Point computeCenter() {
        // A rectangle with almost no area counts as unmeasured, so the centre falls back to the
        // view's current size.
        if (viewRect != null && viewRect.width() * viewRect.height() > 0.01f) {
            return new Point((int) viewRect.centerX(), (int) viewRect.centerY());
        } else {
            return new Point(getWidth() / 2, getHeight() / 2);
        }
    }

    private Paint createFocusPaint(Resources resources, int colorResourceId) {
        Paint focusPaint = new Paint();
        focusPaint.setAntiAlias(true);

        focusPaint.setColor(resources.getColor(colorResourceId));
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeCap(Paint.Cap.ROUND);
        focusPaint.setStrokeWidth(resources.getDimension(R.dimen.focus_circle_stroke));

        return focusPaint;
    }
}
