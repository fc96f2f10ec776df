/*
 * The image matrix is baseMatrix (the fit that the scale type gives) followed by suppMatrix (the
 * user's pans and pinches, in view coordinates). update clears the user's part and recomputes the
 * fit. onTouch feeds one-finger pans straight into suppMatrix and pinches through the
 * ScaleGestureDetector, and pinches are clamped to between 1 and 5 times the fitted size. Drag and
 * scale listeners get the deltas actually applied. update needs the view laid out, because the fit
 * needs a non-zero view size.
 */
package quanodor;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Fits an ImageView's drawable into the view and lets the user pan and pinch it. The image matrix
 * is the base fit (from the scale type) followed by the user's own scale and translation. Listeners
 * hear every drag step and every pinch step, so callers can move overlays with the image.
 */
public class ZoomAttacher {
    /**
     * Scale is read from suppMatrix alone, so 1 means the fitted size.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 5.0f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * drawMatrix is reused, so getImageMatrix returns the same object on each call. A caller that
     * wants to keep a value must copy it.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean zoomable = true;
    private boolean eraserMode;
    /**
     * Set from outside. A value above 1 blocks panning just as a second finger on this view does.
     */
    private int pointerCount;
    private boolean dragging;
    private float lastX;
    private float lastY;
    private OnScaleChangeListener scaleChangeListener;
    private OnViewDragListener viewDragListener;

    public ZoomAttacher(ImageView imageView) {
        this.imageView = imageView;
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                onPinch(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    public void setPointerCount(int pointerCount) {
        this.pointerCount = pointerCount;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        this.scaleChangeListener = listener;
    }

    public void setOnViewDragListener(OnViewDragListener listener) {
        this.viewDragListener = listener;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // MATRIX is ignored, and so is the current type, so a repeat call keeps the user's zoom.
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    public void onDrawableChanged() {
        update();
    }

    /**
     * Recomputes the fit for the current view and drawable size and drops the user's zoom.
     */
    public void update() {
        suppMatrix.reset();
        updateBaseMatrix(imageView.getDrawable());
        applyMatrix();
    }

    public float getScale() {
        suppMatrix.getValues(values);
        // The scale is the length of the matrix's x column, which stays right under rotation.
        // After postScale(2) alone, MSCALE_X is 2 and MSKEW_Y is 0, which gives 2.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /**
     * Zooms to scale about the view centre; overlays hear the change as one pinch step.
     */
    public void setScale(float scale, ScaleCallback callback) {
        float current = getScale();
        if (scale > 0 && current > 0) {
            // The ratio scales from the current zoom to the target: current 2 and target 3 apply a
            // factor of 1.5 about the centre. Unlike a pinch, this path does no
            // MIN_SCALE/MAX_SCALE clamping.
            onPinchBy(scale / current, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
        }
        if (callback != null) {
            // The callback gets the resulting scale even when a non-positive scale left the zoom
            // unchanged.
            callback.onScaleEnd(getScale());
        }
    }

    public Matrix getImageMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the fit first and then the user's transform, so pans and pinches act
        // in view pixels.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    public boolean hasDisplayRect() {
        return getDisplayRect() != null;
    }

    /**
     * The drawable's bounds in view coordinates, or null without a drawable.
     */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(displayRect);
        return displayRect;
    }

    /**
     * One finger pans (except in eraser mode), two fingers pinch. Always consumes the event.
     */
    public boolean onTouch(MotionEvent event) {
        // Events are still consumed when zoom is off or there is no drawable.
        if (!zoomable || imageView.getDrawable() == null) {
            return true;
        }
        // The detector sees every event before the switch, so isInProgress below reflects this
        // event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaleDetector.isInProgress() || event.getPointerCount() > 1 || pointerCount > 1 || eraserMode) {
                    // The last point is tracked even while panning is blocked, so a later
                    // one-finger move does not jump.
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                }
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (!dragging) {
                    dragging = true;
                    if (viewDragListener != null) {
                        // The start is reported at the point before the first move.
                        viewDragListener.onViewDragStart(lastX, lastY);
                    }
                }
                // The pan is not limited to the image bounds.
                suppMatrix.postTranslate(dx, dy);
                applyMatrix();
                if (viewDragListener != null) {
                    viewDragListener.onViewDrag(dx, dy);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When index 0 lifts, index 1 becomes the tracked finger, otherwise index 0 does.
                // Resetting the last point stops the remaining finger from jumping the image.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // No drag-end callback is sent. Only the flag is cleared for the next gesture.
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void onPinch(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Kept between MIN_SCALE and MAX_SCALE of the fitted size.
        if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
            float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
            onPinchBy(target / scale, focusX, focusY);
        }
    }

    private void onPinchBy(float factor, float focusX, float focusY) {
        // Scaling about the focus keeps the point under the fingers fixed on screen.
        suppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
        if (scaleChangeListener != null) {
            // Listeners get the applied factor, not the detector's raw factor.
            scaleChangeListener.onScaleChange(factor, focusX, focusY);
        }
    }

    private void applyMatrix() {
        // An ImageView draws with this matrix only when its own scale type is MATRIX.
        imageView.setImageMatrix(getImageMatrix());
        imageView.invalidate();
    }

    private void updateBaseMatrix(Drawable d) {
        // Starting from identity means a missing drawable or a zero size leaves no fit at all.
        baseMatrix.reset();
        if (d == null) {
            return;
        }
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();
        // Before layout the width is 0, so the fit stays identity until update runs again.
        if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        float widthScale = viewWidth / drawableWidth;
        float heightScale = viewHeight / drawableHeight;
        RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        switch (scaleType) {
            case CENTER:
                // No scaling: a 500x400 drawable in a 1000x800 view moves by 250, 200.
                baseMatrix.postTranslate((viewWidth - drawableWidth) / 2f, (viewHeight - drawableHeight) / 2f);
                break;
            case CENTER_CROP: {
                // Fills the view and crops: a 500x500 drawable in a 1000x800 view gets max(2, 1.6)
                // = 2 and a shift of 0, -100.
                float scale = Math.max(widthScale, heightScale);
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
                break;
            }
            case CENTER_INSIDE: {
                // Like CENTER_CROP's centring, but it never enlarges: the scale is capped at 1.
                float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
                break;
            }
            case FIT_START:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                break;
            case FIT_XY:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                break;
            default:
                // FIT_CENTER, and any type not listed above.
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                break;
        }
    }
}
