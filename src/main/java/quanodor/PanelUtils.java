package quanodor;

import android.view.View;

/**
 * Hides an editor panel's view; hideWithCallback runs the callback once the view is hidden.
 */
public final class PanelUtils {
    private PanelUtils() {
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void hideWithCallback(View view, Runnable callback) {
        hide(view);
        if (callback != null) {
            callback.run();
        }
    }
}
