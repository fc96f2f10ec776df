/*
 * Configures PermissionManager with a StatisticsImpl and builds it, swallowing any exception so
 * startup continues.
 */
package quanodor;

import android.content.Context;

import com.fennomex.camera.lite.permission.PermissionManager;
import com.fennomex.camera.lite.statistics.StatisticsImpl;

public class PermissionInitTask {

    public static void init(final Context context) {
        try {
            PermissionManager.init(context)
                    .setStatistics(new StatisticsImpl())
                    .build();
        } catch (Exception e) {
            // initialization failures are ignored
        }
    }
}
