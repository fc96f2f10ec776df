package defPackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import quanodor.StoryGestureListener;

/**
 * The picture of one editable image layer of a story: the bitmap is placed by an image matrix so
 * that it covers the layer's crop rectangle, the user drags and pinches it (while touch is
 * enabled), and the mirror flag flips it about the crop centre when drawn. Its host draws it
 * itself (the story canvas paints no children), so every change is reported to the redraw
 * listener. Scales are the matrix's own: the minimum covers the crop rectangle, the maximum is
 * three times that.
 */
public class AnimationParser extends AppCompatImageView {

    /** The host that repaints when the picture changes; the two names are one event. */
    public interface OnRedrawListener {
        default void onRedraw() {
        }

        default void onImageInvalidated() {
            onRedraw();
        }
    }

    private final Matrix imageMatrix = new Matrix();
    private final RectF cropRect = new RectF();
    private final float[] values = new float[9];
    private Bitmap bitmap;
    private boolean mirror;
    private boolean touchEnabled;
    private float minScale;
    private int duration;
    private OnRedrawListener redrawListener;
    private StoryGestureListener gestureListener;
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public AnimationParser(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                postScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                if (gestureListener != null) {
                    gestureListener.onImageZoomed();
                }
                return true;
            }
        });
    }

    public void setOnInvalidateListener(OnRedrawListener listener) {
        redrawListener = listener;
    }

    public void setStoryGestureListener(StoryGestureListener listener) {
        gestureListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** How long a snap back into the crop rectangle may take, in ms; the snap is applied at once. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        updateMinScale();
        notifyRedraw();
    }

    /** The rectangle (in this view's pixels) the picture must cover; the second argument is unused. */
    public void setCropRect(Rect rect, boolean animate) {
        cropRect.set(rect);
        updateMinScale();
    }

    /** Scales the picture to cover the crop rectangle and centres it there. */
    public void centerImage() {
        imageMatrix.reset();
        if (bitmap != null && !cropRect.isEmpty()) {
            updateMinScale();
            imageMatrix.postScale(minScale, minScale);
            imageMatrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * minScale / 2,
                    cropRect.centerY() - bitmap.getHeight() * minScale / 2);
        }
        applyMatrix();
    }

    /** Scales up and moves the picture so that no part of the crop rectangle is left uncovered. */
    public void setImageToWrapCropBounds(boolean animate) {
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        RectF mapped = mappedBounds();
        if (mapped.width() < cropRect.width() || mapped.height() < cropRect.height()) {
            float s = Math.max(cropRect.width() / mapped.width(), cropRect.height() / mapped.height());
            imageMatrix.postScale(s, s, cropRect.centerX(), cropRect.centerY());
            mapped = mappedBounds();
        }
        float dx = 0, dy = 0;
        if (mapped.left > cropRect.left) dx = cropRect.left - mapped.left;
        else if (mapped.right < cropRect.right) dx = cropRect.right - mapped.right;
        if (mapped.top > cropRect.top) dy = cropRect.top - mapped.top;
        else if (mapped.bottom < cropRect.bottom) dy = cropRect.bottom - mapped.bottom;
        imageMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        if (matrix != imageMatrix) {
            imageMatrix.set(matrix);
        }
        super.setImageMatrix(new Matrix(imageMatrix));
        notifyRedraw();
    }

    @Override
    public Matrix getImageMatrix() {
        return imageMatrix;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        super.setColorFilter(cf);
        notifyRedraw();
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        notifyRedraw();
    }

    public boolean isMirror() {
        return mirror;
    }

    public boolean isFlipped() {
        return mirror;
    }

    public void flip() {
        setMirror(!mirror);
    }

    /** Turns the picture about the crop centre, then lets it cover the crop rectangle again. */
    public void rotate(float degrees) {
        imageMatrix.postRotate(degrees, cropRect.centerX(), cropRect.centerY());
        setImageToWrapCropBounds(false);
    }

    /** Adds delta to the current scale, about the crop centre, within the minimum and maximum. */
    public void zoomBy(float delta) {
        float current = getCurrentScale();
        if (current <= 0) {
            return;
        }
        float target = Math.max(getMinScale(), Math.min(getMaxScale(), current + delta));
        imageMatrix.postScale(target / current, target / current, cropRect.centerX(), cropRect.centerY());
        setImageToWrapCropBounds(false);
    }

    /** Back to the picture centred over the crop rectangle, not mirrored. */
    public void reset() {
        mirror = false;
        centerImage();
    }

    public void resetMatrix() {
        imageMatrix.reset();
        applyMatrix();
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return minScale * 3;
    }

    public float getCurrentScale() {
        imageMatrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /**
     * The part of the picture inside the crop rectangle as it is shown (matrix, mirror), with
     * filter applied; null without a picture.
     */
    public Bitmap getFilteredBitmap(ColorFilter filter) {
        if (bitmap == null || cropRect.isEmpty()) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(Math.round(cropRect.width()), Math.round(cropRect.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(-cropRect.left, -cropRect.top);
        if (mirror) {
            canvas.scale(-1, 1, cropRect.centerX(), cropRect.centerY());
        }
        canvas.concat(imageMatrix);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mirror) {
            canvas.save();
            canvas.scale(-1, 1, cropRect.centerX(), cropRect.centerY());
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float dx = event.getX() - lastX;
                    // drawn mirrored, so a drag moves the unmirrored picture the other way
                    imageMatrix.postTranslate(mirror ? -dx : dx, event.getY() - lastY);
                    applyMatrix();
                    if (gestureListener != null) {
                        gestureListener.onImageDragged();
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setImageToWrapCropBounds(duration > 0);
                break;
            default:
                break;
        }
        return true;
    }

    private void postScale(float factor, float px, float py) {
        float current = getCurrentScale();
        float target = Math.max(getMinScale() / 2, Math.min(getMaxScale(), current * factor));
        if (current > 0) {
            imageMatrix.postScale(target / current, target / current, px, py);
            applyMatrix();
        }
    }

    private RectF mappedBounds() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(rect);
        return rect;
    }

    private void updateMinScale() {
        if (bitmap == null || cropRect.isEmpty()) {
            minScale = 0;
            return;
        }
        minScale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
    }

    private void applyMatrix() {
        setImageMatrix(imageMatrix);
    }

    private void notifyRedraw() {
        if (redrawListener != null) {
            redrawListener.onImageInvalidated();
        }
    }
}
