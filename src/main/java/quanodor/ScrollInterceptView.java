package quanodor;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that zooms (pinch or double tap) and pans its picture. While zoomed it keeps
 * horizontal drags to itself until the picture's edge is reached, so a pager around it only turns
 * the page at the edge.
 */
public class ScrollInterceptView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private ImageDisplayHelper.DisplayType displayType = ImageDisplayHelper.DisplayType.FIT_TO_SCREEN;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    protected final GestureDetector gestureDetector;
    private float lastTouchX;

    public ScrollInterceptView(Context context) {
        this(context, null);
    }

    public ScrollInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1.01f) {
                    reset();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                return onDrag(dx, dy);
            }
        });
    }

    public void setDisplayType(ImageDisplayHelper.DisplayType type) {
        displayType = type;
        updateBase();
    }

    /** Back to the unzoomed placement. */
    public void reset() {
        zoomMatrix.reset();
        apply();
    }

    public float getScale() {
        float[] v = new float[9];
        zoomMatrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /**
     * True when the zoomed picture can still move for a drag of dx (positive: finger to the
     * right), so the drag belongs to this view and not to the pager.
     */
    public boolean shouldIntercept(int dx) {
        if (getScale() <= 1.01f) {
            return false;
        }
        RectF r = getDisplayRect();
        if (r == null) {
            return false;
        }
        return dx > 0 ? r.left < -0.5f : r.right > getWidth() + 0.5f;
    }

    protected void onSingleTap() {
    }

    /** A drag of the unzoomed picture; subclasses may use it. */
    protected boolean onDrag(float dx, float dy) {
        if (getScale() <= 1.01f) {
            return false;
        }
        zoomMatrix.postTranslate(-dx, -dy);
        clampAndApply();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getScale() > 1.01f && getParent() != null) {
            float moved = event.getX() - lastTouchX;
            if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
                getParent().requestDisallowInterceptTouchEvent(shouldIntercept(1) || shouldIntercept(-1));
            } else if (moved != 0) {
                getParent().requestDisallowInterceptTouchEvent(shouldIntercept(moved > 0 ? 1 : -1));
            }
        }
        lastTouchX = event.getX();
        return true;
    }

    private void zoomBy(float factor, float fx, float fy) {
        float scale = getScale();
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(target / scale, target / scale, fx, fy);
        clampAndApply();
    }

    private void clampAndApply() {
        apply();
        RectF r = getDisplayRect();
        if (r == null) {
            return;
        }
        float dx = 0, dy = 0;
        if (r.width() <= getWidth()) {
            dx = (getWidth() - r.width()) / 2f - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < getWidth()) {
            dx = getWidth() - r.right;
        }
        if (r.height() <= getHeight()) {
            dy = (getHeight() - r.height()) / 2f - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < getHeight()) {
            dy = getHeight() - r.bottom;
        }
        zoomMatrix.postTranslate(dx, dy);
        apply();
    }

    protected RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(r);
        return r;
    }

    private void updateBase() {
        Drawable d = getDrawable();
        if (d == null) {
            baseMatrix.reset();
        } else {
            baseMatrix.set(ImageDisplayHelper.baseMatrix(displayType, d.getIntrinsicWidth(), d.getIntrinsicHeight(), getWidth(), getHeight()));
        }
        apply();
    }

    protected void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        zoomMatrix.reset();
        updateBase();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBase();
    }
}
