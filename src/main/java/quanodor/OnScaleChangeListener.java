package quanodor;

/**
 * Told of each step of a pinch on the image: scaleFactor is the change since the last step, about
 * (focusX, focusY) in view coordinates.
 */
public interface OnScaleChangeListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
