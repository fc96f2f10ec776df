package quanodor;

import android.content.Context;
import android.content.pm.PackageManager;

/** An installed package's version code; 0 when it is not installed. */
public class AppVersionUtils {
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
