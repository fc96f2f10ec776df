package quanodor;

/** Told the device orientation in degrees (OrientationEventListener's value). */
public interface OrientationListener {
    void onOrientationChanged(int orientation);
}
