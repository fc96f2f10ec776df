package quanodor;

import android.view.View;

/** Small view helpers of the editor panels. */
public class ViewUtils {
    /** Runs the action after the events being handled now, on the view's thread; a null view drops it. */
    public static void post(View view, Runnable action) {
        if (view != null && action != null) {
            view.post(action);
        }
    }
}
