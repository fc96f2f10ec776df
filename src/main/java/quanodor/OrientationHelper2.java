/*
 * Passes on readings only between the inherited enable and disable calls. ORIENTATION_UNKNOWN,
 * sent while the device lies flat, is dropped, so the listener gets only 0-359 degrees.
 */
package quanodor;

import android.content.Context;
import android.view.OrientationEventListener;

/** Hands the device orientation sensor's changes to a listener while enabled. */
public class OrientationHelper2 extends OrientationEventListener {
    private final OrientationListener listener;

    public OrientationHelper2(Context context, OrientationListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation != ORIENTATION_UNKNOWN && listener != null) {
            listener.onOrientationChanged(orientation);
        }
    }
}
