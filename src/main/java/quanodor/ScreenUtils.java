package quanodor;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Window;
import android.view.WindowManager;
import com.belsaren.quanodor.free.CameraApp;
import java.util.List;

/**
 * Screen sizes and dp conversion, with the few window and orientation helpers that callers reach
 * under the screen names (ScreenUtils2, DensityUtils, ScreenSizeUtils extend this class).
 */
public class ScreenUtils {

    private static final String PRIVACY_URL = "http://privacy.example/policy/app/ALL/zh_cn/1934/privacy.html";
    private static final String AGREEMENT_URL = "http://privacy.example/policy/app/ALL/zh_cn/1935/user_privacy.html";

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** dp to px with the application's display. */
    public static int dp2px(float dp) {
        return dp2px(CameraApp.getGlobalContext(), dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int toPx(float dp) {
        return dp2px(dp);
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context).y;
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static Point getScreenSize() {
        return getScreenSize(CameraApp.getGlobalContext());
    }

    public static Point screenSize() {
        return getScreenSize();
    }

    /** The whole display, system bars included. */
    public static Point getRealScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();
        wm.getDefaultDisplay().getRealSize(p);
        return p;
    }

    /** Height of the status bar that a notch sits in, as (width, height); (0, 0) when none. */
    public static Point getNotchSize(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int h = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        return new Point(h > 0 ? getScreenWidth(activity) : 0, h);
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    /** Rounds a sensor orientation to 0, 90, 180 or 270. */
    public static int roundOrientation(int orientation) {
        return ((orientation + 45) / 90 * 90) % 360;
    }

    /** Keeps the current orientation until the sensor leaves it by more than 45 + 5 degrees. */
    public static int resolveOrientation(int orientation, int current) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return current;
        int dist = Math.abs(orientation - current);
        dist = Math.min(dist, 360 - dist);
        return dist >= 50 ? roundOrientation(orientation) : current;
    }

    public static void setupWindow(Activity activity) {
        Window w = activity.getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void adjustScreen(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static boolean isActive(Context context) {
        return !(context instanceof Activity) || !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isActivityOnTop(Class<?> cls, Context context) {
        return isActivityOnTop(cls.getName(), context);
    }

    /** The same check by class name, for a screen that is named rather than linked. */
    public static boolean isActivityOnTop(String className, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) return false;
        ComponentName top = tasks.get(0).topActivity;
        return top != null && className.equals(top.getClassName());
    }

    public static void openUserAgreement(Context context) {
        openUrl(context, AGREEMENT_URL);
    }

    public static void openPrivacyPolicy(Context context) {
        openUrl(context, PRIVACY_URL);
    }

    private static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
