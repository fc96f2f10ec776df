package quanodor;

/** What the camera screen asks its host activity. */
public interface CameraPageCallback {
    boolean isGalleryToCamera();

    /** Shows the page for a shot: kept in CaptureDataCache under keyStr, taken with the filter filterId. */
    void showEditFragment(String path, String noWatermarkPath, String keyStr, int filterId);

    /** The shot's statistics, with the picture's width and height. */
    void forwardCameraEvent(int width, int height);

    /** True when the host hides the camera's settings button. */
    default boolean isSettingHidden() {
        return false;
    }
}
