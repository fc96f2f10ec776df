/*
 * Configures ShareManager with a permission checker and a StatisticsImpl, then builds it. Any
 * exception is swallowed, so startup continues.
 */
package quanodor;

import android.app.Activity;
import android.content.Context;

import com.fennomex.camera.lite.permission.PermissionChecker;
import com.fennomex.camera.lite.socialshare.ShareManager;
import com.fennomex.camera.lite.statistics.StatisticsImpl;

public class SocialShareInit {
    public static void init(Context context) {
        try {
            ShareManager.init(context)
                    .setPermissionChecker((activity) -> checkPermission(activity))
                    .setStatistics(new StatisticsImpl())
                    .build();
        } catch (Exception e) {
            // initialization failures are ignored
        }
    }

    private static boolean checkPermission(Activity activity) {
        // A new PermissionChecker is created on each call, with an empty string and true passed as
        // the fixed second and third arguments.
        return new PermissionChecker().check(activity, "", true);
    }

}
