/*
 * Builder collects the layout, shape, highlight rectangle and action listener. build() makes the
 * view, create() inflates and adds the layout, and show() attaches the view full-size to the
 * activity's decor view and takes focus. onDraw paints the dim layer and erases the highlight
 * shape from it, and onTouchEvent reports taps inside the rectangle. dispatchKeyEvent can turn the
 * back key into dismiss(). The view keeps the builder and reads its area, shape and listener on
 * every draw and touch.
 */
package quanodor;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A guide over the whole window: the screen is dimmed except a lit area (the highlight, in the
 * given shape, with a halo ring when enabled), and a layout with the guide's texts lies on top.
 * A tap inside the lit area is the guide's action.
 */
public class GuideView extends FrameLayout {

    public interface LayoutCallback {
        void onLayoutInflated(View contentView);
    }

    public interface OnActionClickListener {
        void onActionClick(String from);
    }

    public static class Builder {
        private final Activity activity;
        private int layoutId;
        private LayoutCallback layoutCallback;
        private HighlightShape shape = HighlightShape.RECTANGLE;
        /**
         * Empty until setHighlightArea is called; an empty area clears nothing and takes no taps.
         */
        private final RectF area = new RectF();
        private OnActionClickListener actionListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLayout(int layoutId, LayoutCallback callback) {
            this.layoutId = layoutId;
            this.layoutCallback = callback;
            return this;
        }

        public Builder setShape(HighlightShape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setHighlightArea(int centerX, int centerY, int width, int height) {
            // Centre and size become edges: centre (100, 200) with 80 × 40 gives left 60, top 180,
            // right 140 and bottom 220, in the guide's own coordinates.
            area.set(centerX - width / 2f, centerY - height / 2f, centerX + width / 2f, centerY + height / 2f);
            return this;
        }

        public Builder setOnActionClickListener(OnActionClickListener listener) {
            this.actionListener = listener;
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }

    private final Activity activity;
    private final Builder builder;
    private final Paint dimPaint = new Paint();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean interceptKeys;
    private boolean haloEnabled;

    private GuideView(Builder builder) {
        super(builder.activity);
        this.activity = builder.activity;
        this.builder = builder;
        // A ViewGroup skips onDraw unless told otherwise.
        setWillNotDraw(false);
        // A software layer makes the CLEAR paint erase only this view's dim layer, so the screen
        // beneath shows through.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        dimPaint.setColor(0xB3000000);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        haloPaint.setStyle(Paint.Style.STROKE);
        haloPaint.setColor(0x80FFFFFF);
        haloPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        setFocusableInTouchMode(true);
    }

    public GuideView setInterceptKeys(boolean interceptKeys) {
        this.interceptKeys = interceptKeys;
        return this;
    }

    public GuideView setHaloEnabled(boolean haloEnabled) {
        this.haloEnabled = haloEnabled;
        return this;
    }

    /** Inflates the guide's layout and hands it to the layout callback. */
    public GuideView create() {
        if (builder.layoutId != 0) {
            // Each call inflates and adds another copy of the layout.
            View content = LayoutInflater.from(activity).inflate(builder.layoutId, this, false);
            addView(content);
            if (builder.layoutCallback != null) builder.layoutCallback.onLayoutInflated(content);
        }
        return this;
    }

    public void show() {
        // A finishing activity or an already attached guide makes this a no-op, so repeated calls
        // add the view once.
        if (activity.isFinishing() || getParent() != null) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Focus, allowed in touch mode by the constructor, is what routes key events to this view.
        requestFocus();
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        RectF area = builder.area;
        float radius = 12 * getResources().getDisplayMetrics().density;
        switch (builder.shape) {
            case CIRCLE:
                // The radius is half the longer side: an 80 × 40 area gives r = 40, so the area's
                // corners fall just outside the circle.
                float r = Math.max(area.width(), area.height()) / 2;
                canvas.drawCircle(area.centerX(), area.centerY(), r, clearPaint);
                // The halo stroke straddles the same outline, half of it inside the lit area.
                if (haloEnabled) canvas.drawCircle(area.centerX(), area.centerY(), r, haloPaint);
                break;
            case ROUNDED_RECTANGLE:
                canvas.drawRoundRect(area, radius, radius, clearPaint);
                if (haloEnabled) canvas.drawRoundRect(area, radius, radius, haloPaint);
                break;
            default:
                canvas.drawRect(area, clearPaint);
                if (haloEnabled) canvas.drawRect(area, haloPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit test uses the rectangle even for a circle, and fires only when the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP && builder.area.contains(event.getX(), event.getY())
                && builder.actionListener != null) {
            builder.actionListener.onActionClick("highlight");
        }
        // Every touch the content layout leaves is consumed, so nothing under the guide receives
        // it.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is swallowed on both press and release; only the release dismisses.
        if (interceptKeys && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
