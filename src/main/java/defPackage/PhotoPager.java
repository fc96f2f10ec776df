package defPackage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager over zoomable pages: before taking a drag it asks its listener where the current
 * page can still scroll its own content, and leaves drags in those directions to the page.
 */
public class PhotoPager extends ViewPager {

    public enum TouchArea {
        NONE,
        LEFT,
        RIGHT,
        BOTH
    }

    public interface OnInterceptTouchListener {
        TouchArea getTouchArea(float x, float y);
    }

    private OnInterceptTouchListener interceptListener;
    private TouchArea touchArea = TouchArea.NONE;
    private float downX;

    public PhotoPager(Context context) {
        super(context);
    }

    public PhotoPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
        interceptListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            touchArea = interceptListener == null ? TouchArea.NONE : interceptListener.getTouchArea(ev.getX(), ev.getY());
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            if (touchArea == TouchArea.BOTH
                    || (touchArea == TouchArea.LEFT && dx > 0)
                    || (touchArea == TouchArea.RIGHT && dx < 0)) {
                return false;
            }
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // a pointer index the pager no longer tracks after a pinch
            return false;
        }
    }
}
