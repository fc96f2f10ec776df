/*
 * Each event is offered first to the listener's interceptTouch; an event it claims reaches neither
 * detector. Other events go to the scale detector and then the gesture detector. The scaling flag
 * is set when a pinch begins and cleared on up or cancel, and while it is set, drags and flings
 * are not reported.
 */
package app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * The camera preview's touch surface: a tap asks for focus and brightness there, a fling is a
 * swipe in one of four directions (0 left, 1 right, 2 up, 3 down), a drag adjusts brightness and
 * a pinch zooms (type 0 begin, 1 scale, 2 end).
 */
public class TouchLayer extends FrameLayout {

    public interface Listener {
        boolean interceptTouch(MotionEvent event);

        void onBrightnessChanged(int touchX, int touchY);

        void onTouchDirection(int direction);

        void onScrollBrightness(float diffX, float diffY);

        void onZoomGesture(int type, ScaleGestureDetector detector);
    }

    private Listener listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private boolean scaling;

    public TouchLayer(Context context) {
        this(context, null);
    }

    public TouchLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) listener.onBrightnessChanged((int) e.getX(), (int) e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports the previous minus the current position, so negating it
                // follows the finger: moving 10px right gives diffX = +10.
                if (listener != null && !scaling) listener.onScrollBrightness(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The first event can be null, and then no direction is reported.
                if (listener == null || scaling || e1 == null) return false;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                int direction;
                // The larger axis wins, and a tie counts as vertical: dx = -120 and dy = 40 give 0
                // (left).
                if (Math.abs(dx) > Math.abs(dy)) {
                    direction = dx < 0 ? 0 : 1;
                } else {
                    direction = dy < 0 ? 2 : 3;
                }
                listener.onTouchDirection(direction);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                if (listener != null) listener.onZoomGesture(0, detector);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (listener != null) listener.onZoomGesture(1, detector);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (listener != null) listener.onZoomGesture(2, detector);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null && listener.interceptTouch(event)) {
            return true;
        }
        // The scale detector runs first, so scaling is already set when the gesture detector sees
        // the same event.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // The flag is cleared after both detectors, so the up that ends a pinch still can't
        // register as a fling.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            scaling = false;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
