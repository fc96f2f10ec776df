/*
 * Static helpers that change an Activity's window: bar colours, light bar icons, full screen, the
 * cutout mode and whether the layout root fits system windows. Decor view flags are read, changed
 * and written back, so each call keeps the other system UI flags as they were; several public
 * methods are aliases of the same call.
 */
package quanodor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Status and navigation bar colours, light icons, full screen and the notch area. */
public class StatusBarUtils {

    public static void setTransparent(Activity activity) {
        Window w = activity.getWindow();
        // Without this flag the window does not draw the bar background, so the transparent colour
        // set next would have no effect.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(Color.TRANSPARENT);
        View decor = w.getDecorView();
        // OR-ing keeps the existing flags; LAYOUT_FULLSCREEN lets content lay out under the status
        // bar and LAYOUT_STABLE keeps the insets fixed as bars show and hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void setTransparentStatusBar(Activity activity) {
        setTransparent(activity);
    }

    public static void makeTransparent(Activity activity) {
        setTransparent(activity);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }

    /** Dark status bar icons on a light bar when light is true. */
    public static void setLightStatusBar(Activity activity, boolean light) {
        setUiFlag(activity, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    public static void setStatusBarLightMode(Activity activity, boolean light) {
        setLightStatusBar(activity, light);
    }

    public static void setNavigationBarLightMode(Activity activity, boolean light) {
        // The light navigation bar flag exists from API 26; on older versions the call does
        // nothing.
        if (Build.VERSION.SDK_INT >= 26) setUiFlag(activity, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Lets the content reach into the notch area when enabled. */
    public static void setCutoutMode(Activity activity, boolean enabled) {
        // The cutout mode attribute exists from API 28, so older versions are left as they are.
        if (Build.VERSION.SDK_INT < 28) return;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = enabled
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        activity.getWindow().setAttributes(lp);
    }

    public static void setFitsSystemWindows(Activity activity, boolean fits) {
        View content = activity.findViewById(android.R.id.content);
        // Only the first child of the content frame, the root of the layout set by setContentView,
        // is changed; with no layout set nothing happens.
        if (content instanceof android.view.ViewGroup && ((android.view.ViewGroup) content).getChildCount() > 0) {
            ((android.view.ViewGroup) content).getChildAt(0).setFitsSystemWindows(fits);
        }
    }

    private static void setUiFlag(Activity activity, int flag, boolean on) {
        View decor = activity.getWindow().getDecorView();
        int v = decor.getSystemUiVisibility();
        // Sets or clears just this bit, e.g. v 0x500 with flag 0x2000 and on true gives 0x2500,
        // and on false turns it back to 0x500.
        decor.setSystemUiVisibility(on ? v | flag : v & ~flag);
    }
}
