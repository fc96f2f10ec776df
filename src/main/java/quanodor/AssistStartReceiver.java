/*
 * Registers one process-wide receiver for a custom action, guarded by a permission from
 * ReportPermission, and sends ordered broadcasts with a string map on that action to this app's
 * own package. onReceive does nothing with any intent.
 */
package quanodor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;

import assist.report.broadcast.permission.ReportPermission;

public class AssistStartReceiver extends BroadcastReceiver {
    public static AssistStartReceiver instance;

    /**
     * Registers at most once per process; later calls, even with another Context, return without
     * registering.
     */
    public static void register(Context context) {
        synchronized (AssistStartReceiver.class) {
            synchronized (AssistStartReceiver.class) {
                if (instance == null) {
                    instance = new AssistStartReceiver();
                    IntentFilter intentFilter = new IntentFilter("android.net.conn.REPORT_ASSIST_START_POWER");
                    intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
                    context.registerReceiver(instance, intentFilter, ReportPermission.getPermission(context), null);
                }
            }
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * setPackage limits delivery to this app. Any exception while building or sending is
     * swallowed, so callers get no failure signal.
     */
    public static void sendStats(Context context, HashMap<String, String> hashMap) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.net.conn.REPORT_ASSIST_START_POWER");
            intent.putExtra("r_s_i_k", hashMap);
            intent.setPackage(context.getPackageName());
            context.sendOrderedBroadcast(intent, ReportPermission.getPermission(context));
        } catch (Exception ignored) {
        }
    }
}
