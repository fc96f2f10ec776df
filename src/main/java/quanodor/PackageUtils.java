package quanodor;

import android.content.Context;

public class PackageUtils {
    /**
     * When the package was first installed (ms since the epoch), or 0 if it is not installed.
     */
    public static long getPackageTime(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (Exception e) {
            return 0L;
        }
    }
}
