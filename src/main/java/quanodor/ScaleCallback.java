package quanodor;

/**
 * Told once a scale set through ZoomAttacher.setScale has been applied.
 */
public interface ScaleCallback {
    void onScaleEnd(float scale);
}
