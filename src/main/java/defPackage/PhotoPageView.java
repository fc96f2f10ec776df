package defPackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import quanodor.ImageDisplayHelper;
import quanodor.ScrollInterceptView;

/**
 * One zoomable page of the photo pagers. A FIT_CENTER scale type places the picture whole; zoom
 * and pan come from ScrollInterceptView. The page tells its listener when it is tapped, reset and
 * shown.
 */
public class PhotoPageView extends ScrollInterceptView {

    public interface PageListener {
        void onSingleTap();

        void onPhotoReset();

        void onPhotoReady();
    }

    private PageListener listener;
    private boolean zoomEnabled = true;

    public PhotoPageView(Context context) {
        super(context);
    }

    public PhotoPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == ScaleType.FIT_CENTER) {
            setDisplayType(ImageDisplayHelper.DisplayType.FIT_TO_SCREEN);
        } else if (scaleType == ScaleType.CENTER_CROP) {
            setDisplayType(ImageDisplayHelper.DisplayType.CENTER_CROP);
        }
        super.setScaleType(ScaleType.MATRIX);
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    public void showBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        if (listener != null) {
            listener.onPhotoReady();
        }
    }

    /** Drops any zoom, e.g. when the page scrolls out of sight. */
    public void refreshZoom() {
        reset();
        if (listener != null) {
            listener.onPhotoReset();
        }
    }

    public void release() {
        setImageDrawable(null);
    }

    /** True when zoomed content is hidden to the left, so a drag to the right moves the picture. */
    public boolean canScrollLeft(float x, float y) {
        RectF r = getDisplayRect();
        return getScale() > 1.01f && r != null && r.left < -0.5f;
    }

    /** True when zoomed content is hidden to the right. */
    public boolean canScrollRight(float x, float y) {
        RectF r = getDisplayRect();
        return getScale() > 1.01f && r != null && r.right > getWidth() + 0.5f;
    }

    @Override
    protected void onSingleTap() {
        if (listener != null) {
            listener.onSingleTap();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
