/*
 * Holds the camera's state as CLOSED, PREVIEW or CAPTURING and moves between them in a fixed
 * order. The screen calls beforeResume to lay out, then afterResume to open the camera; on pause
 * it calls beforePause and then afterPause, which closes the camera. init must run before
 * takePicture, because it creates the CaptureHandler that gets the shot. saveState and init carry
 * the front-camera choice and the crop across a recreated screen. Menu changes arrive through
 * onFunctionChanged; touches go through the TouchLayer to the same listener that hears
 * onPreviewReady, onPreviewClosed and syncCropLayout.
 */
package app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.belsaren.quanodor.free.model.AspectRatio;
import com.camera.lite.business.filter.Filter;

import defPackage.MenuManager;
import defPackage.ZoomView;
import quanodor.CameraHardware;
import quanodor.CropType;
import quanodor.MenuGroup;

/**
 * The camera preview: opens the camera (CameraHardware) while the screen is resumed, sizes the
 * preview to the chosen crop, applies the menu's flash and camera choices, brightness and zoom,
 * and takes the picture at the crop's size for CaptureHandler. Touches go to a TouchLayer whose
 * gestures the listener handles.
 */
public class CameraPreviewView extends FrameLayout implements MenuManager.FunctionListener {

    /**
     * openCamera sets PREVIEW, takePicture sets CAPTURING until its picture callback, and
     * closeCamera sets CLOSED; CameraBottomBar's shutter only fires in PREVIEW.
     */
    public static final int STATE_CLOSED = 0;
    public static final int STATE_PREVIEW = 1;
    public static final int STATE_CAPTURING = 2;

    /** The preview's own events for the camera screen, besides the touch gestures. */
    public interface Listener extends TouchLayer.Listener {
        void onPreviewReady();

        void onPreviewClosed();

        /** The crop changed: the bars follow it. */
        void syncCropLayout();
    }

    /**
     * Every shot is this wide and its height follows the crop: a crop with longSide 4 and
     * shortSide 3 gives 1080 * 4 / 3 = 1440.
     */
    private static final int PICTURE_WIDTH = 1080;

    private final View previewSurface;
    private final TouchLayer touchLayer;
    private final ZoomView zoomView;
    private Listener listener;
    private CaptureHandler captureHandler;
    private MenuManager menuManager;
    private CameraHardware camera;
    private int state = STATE_CLOSED;
    /**
     * False selects the back camera; init may restore it from the saved bundle.
     */
    private boolean front;
    private CropType cropType = CropType.CROP_TYPE_4_3;
    /**
     * Once disableCropSwitch clears it, changeCropType is ignored, but setActiveCropType still
     * applies a crop.
     */
    private boolean cropSwitchEnabled = true;
    private boolean guideEnabled = true;
    private Filter filter;
    /**
     * The exposure is reapplied on each openCamera only while this is set.
     */
    private boolean brightnessEnabled;
    private float brightness;
    private int orientation;
    private int iconRotation;

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black shows wherever the centred preview surface is shorter than the view.
        setBackgroundColor(Color.BLACK);
        previewSurface = new View(context);
        previewSurface.setBackgroundColor(Color.DKGRAY);
        // Centre gravity keeps a preview shorter than the view in the middle once layoutPreview
        // sets its height.
        addView(previewSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        zoomView = new ZoomView(context, null);
        zoomView.setVisibility(INVISIBLE);
        zoomView.setZoomMax(100);
        zoomView.setOnZoomChangeListener(new ZoomView.ZoomListener() {
            public void onZoomStart() {
            }

            public void onZoomChanged(int value) {
                // A slider value v shows 100 + 3v and zooms by 1 + 3v / 100; for v = 10 that is
                // 130 and a factor of 1.3.
                zoomView.setZoomValue(100 + value * 3);
                if (camera != null) camera.setZoom(1f + value * 3 / 100f);
            }

            public void onZoomEnd() {
            }
        });
        addView(zoomView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchLayer = new TouchLayer(context);
        // The touch layer is added last, so it lies on top and gets touches before the zoom view
        // and the surface.
        addView(touchLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** savedState: what saveState kept, or null. */
    public void init(Activity activity, CaptureHandler.Listener captureListener, Bundle savedState) {
        // takePicture calls this handler without a null check, so init must have run first.
        captureHandler = new CaptureHandler(activity, captureListener);
        if (savedState != null) {
            // If the key is missing, the current value stays.
            front = savedState.getBoolean("camera_front", front);
            String crop = savedState.getString("camera_crop");
            // The name comes from saveState's cropType.name(); CropType.valueOf throws on a name
            // that is not a CropType constant.
            if (crop != null) cropType = CropType.valueOf(crop);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        // The same listener serves the touch layer, because Listener extends TouchLayer.Listener.
        touchLayer.setListener(listener);
    }

    public void setMenuFunctioinManager(MenuManager menuManager) {
        this.menuManager = menuManager;
        menuManager.setFunctionListener(this);
    }

    public void saveState(Bundle outState) {
        outState.putBoolean("camera_front", front);
        outState.putString("camera_crop", cropType.name());
    }

    /**
     * This applies the crop without the crop-switch check and without syncCropLayout, unlike
     * changeCropType.
     */
    public void setActiveCropType(CropType type) {
        cropType = type;
        layoutPreview();
    }

    public void changeCropType(CropType type) {
        if (!cropSwitchEnabled) {
            return;
        }
        cropType = type;
        layoutPreview();
        if (listener != null) listener.syncCropLayout();
    }

    public CropType getSelectedCrop() {
        return cropType;
    }

    public void disableCropSwitch() {
        cropSwitchEnabled = false;
    }

    public void setCameraGuideEnable(boolean enable) {
        guideEnabled = enable;
    }

    public void setActiveCamera(boolean front) {
        // This only records the choice; an open camera keeps running until the next openCamera,
        // unlike applyCamera.
        this.front = front;
    }

    /** True for the front camera. */
    public boolean getActiveCamera() {
        return front;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /** The preview would render the filter live; GL does not run in this build, so it is only named. */
    public void updateFilter(Filter filter) {
        this.filter = filter;
        previewSurface.setContentDescription(filter == null ? null : filter.filterName);
    }

    /** This preview runs no legacy android.hardware.Camera, so it has no such parameters. */
    public Camera.Parameters getCameraParameters() {
        return null;
    }

    public boolean isCamera2() {
        return true;
    }

    /** The settings of the shot for the statistics. */
    public Bundle getPhotoTakeEventData() {
        // Flash and zoom are added only while a camera is open; brightness and orientation are
        // always added.
        Bundle bundle = new Bundle();
        if (camera != null) {
            bundle.putString("flash_mode_s", String.valueOf(camera.getFlashMode()));
            bundle.putFloat("zoom_d", camera.getZoom());
        }
        bundle.putBoolean("brightness_b", brightnessEnabled);
        bundle.putInt("orientation_l", orientation);
        return bundle;
    }

    public int getCameraState() {
        return state;
    }

    public void beforeResume() {
        layoutPreview();
    }

    public void afterResume() {
        openCamera();
    }

    public void beforePause() {
        // A shot cut short by the pause drops back to PREVIEW, and afterPause then closes the
        // camera to CLOSED.
        if (state == STATE_CAPTURING) state = STATE_PREVIEW;
    }

    public void afterPause() {
        closeCamera();
    }

    public void release() {
        closeCamera();
    }

    private void openCamera() {
        // If a camera is already open nothing happens, so a second afterResume opens no second
        // camera.
        if (camera != null) {
            return;
        }
        camera = CameraHardware.open(front);
        // Only the back camera takes the menu's flash mode.
        if (menuManager != null && !front) camera.setFlashMode(menuManager.getFlashMode());
        // A newly opened camera has to be given the exposure again.
        if (brightnessEnabled) camera.setExposure(brightness);
        camera.startPreview();
        state = STATE_PREVIEW;
        if (listener != null) listener.onPreviewReady();
    }

    private void closeCamera() {
        if (camera == null) {
            return;
        }
        camera.release();
        camera = null;
        state = STATE_CLOSED;
        if (listener != null) listener.onPreviewClosed();
    }

    /** Takes the picture at the crop's size (portrait, 1080 wide); outputUri: where the caller wants it, or null. */
    public void takePicture(final Uri outputUri) {
        // A shot is ignored while the camera is closed or another shot is in progress.
        if (camera == null || state != STATE_PREVIEW) {
            return;
        }
        state = STATE_CAPTURING;
        captureHandler.onCaptureStarted();
        final int width = PICTURE_WIDTH;
        final int height = PICTURE_WIDTH * cropType.longSide / cropType.shortSide;
        // The camera side is captured now, so switching cameras before the callback doesn't change
        // the shot's mirroring.
        final boolean frontShot = front;
        camera.takePicture(width, height, (jpeg, sensorOrientation) -> {
            // State goes back to PREVIEW only if it is still CAPTURING; a pause or close in
            // between keeps its own state.
            if (state == STATE_CAPTURING) state = STATE_PREVIEW;
            captureHandler.onPictureTaken(jpeg, width, height, frontShot, outputUri == null ? null : outputUri.getPath());
        });
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setIconOrientation(int rotation) {
        iconRotation = rotation;
        zoomView.setRotation(rotation);
    }

    public boolean isBrightnessEnabled() {
        return brightnessEnabled;
    }

    public void enableBrightness() {
        brightnessEnabled = true;
    }

    /** -0.5 .. 0.5, the exposure offset. */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        // While the camera is open this applies at once even if brightness is not enabled;
        // otherwise openCamera applies it only when enabled.
        if (camera != null) camera.setExposure(brightness);
    }

    /** Front to back or back to front, through the menu when there is one so its state follows. */
    public void switchCamera() {
        if (menuManager != null) {
            // With a menu, the camera setting group is toggled; without one, applyCamera switches
            // directly.
            menuManager.getSettingGroup().toggle();
        } else {
            applyCamera(!front);
        }
    }

    public ZoomView getZoomRender() {
        return zoomView;
    }

    @Override
    public void onFunctionChanged(MenuGroup group) {
        if ("camera".equals(group.getKey())) {
            // In the camera group, value 1 means the front camera.
            applyCamera(group.getCurrentValue() == 1);
        } else if ("flash".equals(group.getKey()) && camera != null) {
            // Flash changes apply only to an open camera; openCamera reads the menu's flash mode
            // again when it opens the back camera.
            camera.setFlashMode(group.getCurrentValue());
        }
    }

    private void applyCamera(boolean front) {
        // Choosing the camera already in use does nothing, so the menu is not told again.
        if (this.front == front) {
            return;
        }
        this.front = front;
        if (menuManager != null) {
            if (front) menuManager.onFrontCamera();
            else menuManager.onBackCamera();
        }
        // An open camera is closed and opened on the new side, which fires onPreviewClosed and
        // then onPreviewReady; a closed one uses the new side at its next open.
        if (camera != null) {
            closeCamera();
            openCamera();
        }
    }

    /** The preview keeps the crop's ratio at the view's width, centred (full screen for 16:9). */
    private void layoutPreview() {
        LayoutParams params = (LayoutParams) previewSurface.getLayoutParams();
        int width = getWidth();
        // Before the first layout the width is 0, so the height stays MATCH_PARENT, as it does for
        // 16:9; a 1080-wide view with longSide 4 and shortSide 3 gets 1440.
        params.height = width == 0 || cropType == CropType.CROP_TYPE_16_9
                ? LayoutParams.MATCH_PARENT : width * cropType.longSide / cropType.shortSide;
        // Square always uses the width as its height.
        if (cropType == CropType.CROP_TYPE_1_1 && width > 0) params.height = width;
        previewSurface.setLayoutParams(params);
        zoomView.setAspectRatio(AspectRatio.of(cropType.shortSide, cropType.longSide));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, so the layout params change after the current layout pass instead of during it.
        post(this::layoutPreview);
    }
}
