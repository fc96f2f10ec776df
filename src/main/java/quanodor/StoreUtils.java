/*
 * Checks for the Play Store by asking the package manager for its package; a missing package
 * throws NameNotFoundException, which becomes false.
 */
package quanodor;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the Google Play store app is installed. */
public class StoreUtils {
    public static boolean isGooglePlayAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
