package assist.report.broadcast.permission;

import android.content.Context;

/**
 * Stand-in for the reporting helper's broadcast permission (the helper is not served): the app's
 * own permission that guards its assist-start broadcast (declared in the manifest).
 */
public final class ReportPermission {
    private ReportPermission() {
    }

    public static String getPermission(Context context) {
        return context.getPackageName() + ".permission.ASSIST_REPORT";
    }
}
