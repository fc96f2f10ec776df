package app;

import android.app.Activity;

import com.camera.lite.business.filter.Filter;
import com.fennomex.camera.lite.utils.SettingsManager;

import quanodor.CameraPageCallback;
import quanodor.CaptureData;
import quanodor.CaptureDataCache;
import quanodor.CaptureRenderInfo;

/**
 * Takes a camera shot from the preview: keeps it in CaptureDataCache under a new key, tells the
 * camera statistics its size, and has the camera screen show the result page for it with the
 * filter chosen on the camera.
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
        CaptureDataCache.getInstance().put(key, new CaptureData(jpeg, new CaptureRenderInfo(mirror, null, null)));
        if (listener != null) listener.onStateChanged(false);
        Filter filter = listener != null ? listener.getFilter() : null;
        if (activity instanceof CameraPageCallback && !activity.isFinishing()) {
            CameraPageCallback editActivity = (CameraPageCallback) activity;
            editActivity.forwardCameraEvent(width, height);
            editActivity.showEditFragment(outputPath, null, key, filter != null ? filter.filterId : 0);
        }
    }
}
