package defPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overlay of the cut-out canvas that marks where a blur keeps the picture sharp: a circle for the
 * radial blur (type 101) or a band for the line blur (type 102), inside the picture's work rect.
 * Dragging moves the centre; the listener hears when a drag ends.
 */
public class BlurMaskView extends View {
    public static final int TYPE_RADIAL = 101;
    public static final int TYPE_LINE = 102;

    public interface OnMoveListener {
        void onMove();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect workRect = new Rect();
    private OnMoveListener onMoveListener;
    private float ratio;
    private int blurType;
    private int level = 50;
    private float centerX;
    private float centerY;
    private float angle;
    private float lastX;
    private float lastY;

    public BlurMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
    }

    /** height / width of the picture: the work rect is the largest such rect centred in the view. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0 || ratio <= 0) {
            return;
        }
        int rw = w;
        int rh = Math.round(w * ratio);
        if (rh > h) {
            rh = h;
            rw = Math.round(h / ratio);
        }
        workRect.set((w - rw) / 2, (h - rh) / 2, (w + rw) / 2, (h + rh) / 2);
        centerX = workRect.exactCenterX();
        centerY = workRect.exactCenterY();
        invalidate();
    }

    public void setBlurType(int blurType) {
        this.blurType = blurType;
        invalidate();
    }

    /** level 0..100 sizes the sharp area; a recovery puts it back in the middle of the picture. */
    public void setLevel(int level, boolean isRecovery) {
        this.level = level;
        if (isRecovery) {
            centerX = workRect.exactCenterX();
            centerY = workRect.exactCenterY();
            angle = 0;
        }
        invalidate();
    }

    /**
     * Puts back a saved mask: its centre, its size (a radius for the radial blur, a band height for
     * the line blur; 0 keeps the level) and its angle.
     */
    public void setMaskArea(int x, int y, int width, int height, float angle) {
        centerX = x;
        centerY = y;
        this.angle = angle;
        float base = Math.min(workRect.width(), workRect.height()) / 2f;
        if (blurType == TYPE_RADIAL && width > 0 && base > 0) {
            level = Math.max(0, Math.min(100, Math.round((width / base - 0.2f) * 125)));
        } else if (blurType == TYPE_LINE && height > 0 && workRect.height() > 0) {
            level = Math.max(0, Math.min(100, Math.round((height / (float) workRect.height() - 0.1f) * 125)));
        }
        invalidate();
    }

    public void clearMask() {
        blurType = 0;
        invalidate();
    }

    public void setOnMoveListener(OnMoveListener l) {
        onMoveListener = l;
    }

    public Rect getWorkRect() {
        return workRect;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getRadius() {
        return Math.min(workRect.width(), workRect.height()) / 2f * (0.2f + level / 125f);
    }

    public float getLineHeight() {
        return workRect.height() * (0.1f + level / 125f);
    }

    public float getAngle() {
        return angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurType == TYPE_RADIAL) {
            canvas.drawCircle(centerX, centerY, getRadius(), paint);
        } else if (blurType == TYPE_LINE) {
            float half = getLineHeight() / 2;
            canvas.save();
            canvas.rotate(angle, centerX, centerY);
            canvas.drawLine(workRect.left, centerY - half, workRect.right, centerY - half, paint);
            canvas.drawLine(workRect.left, centerY + half, workRect.right, centerY + half, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (blurType != TYPE_RADIAL && blurType != TYPE_LINE) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                centerX = Math.max(workRect.left, Math.min(workRect.right, centerX + event.getX() - lastX));
                centerY = Math.max(workRect.top, Math.min(workRect.bottom, centerY + event.getY() - lastY));
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onMoveListener != null) {
                    onMoveListener.onMove();
                }
                return true;
            default:
                return true;
        }
    }
}
