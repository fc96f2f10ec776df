package app;

import android.app.Activity;

import com.camera.lite.business.filter.Filter;
import com.camera.lite.business.filter.FilterManager;
import com.fennomex.camera.lite.utils.SettingsManager;

import quanodor.CameraPageCallback;
import quanodor.CaptureData;
import quanodor.CaptureDataCache;
import quanodor.CaptureRenderInfo;
import quanodor.ImageFilter;

/**
 * Takes a camera shot from the preview: keeps it in CaptureDataCache under a new key, tells the
 * camera statistics its size, and has the camera screen show the result page for it, rendered with
 * the filter chosen on the camera.
 */
public class CaptureHandler {

    public interface Listener {
        void takePhoto();

        Filter getFilter();

        /** True while a shot is being taken, false once it is handed on. */
        void onStateChanged(boolean capturing);
    }

    private final Activity activity;
    private final Listener listener;

    public CaptureHandler(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void onCaptureStarted() {
        if (listener != null) listener.onStateChanged(true);
    }

    public void onPictureTaken(byte[] jpeg, int width, int height, boolean frontCamera, String outputPath) {
        String key = "capture_" + System.currentTimeMillis();
        boolean mirror = frontCamera && SettingsManager.getInstance().isAutoMirror();
        Filter filter = listener != null ? listener.getFilter() : null;
        // The chosen filter is rendered into the shot, so the result page is told no further filter:
        // a downloaded online one by its id (as the result page would make it), a built-in one from
        // its unpacked asset; Original and an online one not downloaded yet give none.
        ImageFilter imageFilter = filter == null ? null : FilterManager.INSTANCE.createFilterById(activity, filter.filterId);
        if (imageFilter == null) imageFilter = FilterManager.INSTANCE.createFilter(activity, filter);
        CaptureDataCache.getInstance().put(key, new CaptureData(jpeg, new CaptureRenderInfo(mirror, imageFilter, null)));
        if (listener != null) listener.onStateChanged(false);
        if (activity instanceof CameraPageCallback && !activity.isFinishing()) {
            CameraPageCallback editActivity = (CameraPageCallback) activity;
            editActivity.forwardCameraEvent(width, height);
            editActivity.showEditFragment(outputPath, null, key, FilterManager.INSTANCE.getOriginalFilter().filterId);
        }
    }
}
