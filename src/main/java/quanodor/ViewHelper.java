package quanodor;

import android.view.View;
import android.view.ViewTreeObserver;

/** Small view helpers of the edit pages. */
public final class ViewHelper {
    private ViewHelper() {
    }

    /** Stops the listener from hearing the view's later layout passes. */
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
