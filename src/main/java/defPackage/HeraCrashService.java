/*
 * Uploads a serialized crash report on the IntentService worker thread, then broadcasts the
 * outcome under the action "org.hera.crashguard.check". Unless the bean has a forceTag, an upload
 * is refused while the static uploading flag is set in this process, or if the "l_u_t" timestamp
 * in prefs is less than an hour old. When the service is destroyed it kills its own process.
 */
package defPackage;

import android.app.IntentService;
import android.content.Intent;
import android.os.Process;

import quanodor.PrefsUtils;

public class HeraCrashService extends IntentService {
    private static boolean uploading = false;

    public HeraCrashService() {
        super("hera.uploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            reportResult(false, "null intent");
            return;
        }
        CrashUploadBean bean = (CrashUploadBean) intent.getSerializableExtra("upload_bean");
        if (bean == null) {
            reportResult(false, "no bean");
            return;
        }
        // A report with forceTag set skips both throttles.
        long now = System.currentTimeMillis();
        if (bean.forceTag == null) {
            if (uploading) {
                reportResult(false, "too often");
                return;
            }
            long lastTime = PrefsUtils.getLong(this, "l_u_t", 0L);
            // at most one upload per hour
            if ((now - lastTime) < 3600000L) {
                // Only this rejection carries the sending process name from the intent. The other
                // results send null.
                broadcastResult(false, "too often", intent.getStringExtra("process"));
                return;
            }
        }
        uploading = true;
        // The timestamp is saved before the upload runs, so a failed upload still starts the
        // one-hour window.
        PrefsUtils.putLong(this, "l_u_t", now);
        CrashUploader service = new CrashUploader(getApplicationContext(), bean);
        reportResult(service.upload(), "network");
    }

    private void reportResult(boolean result, String reason) {
        broadcastResult(result, reason, null);
    }

    private void broadcastResult(boolean result, String reason, String process) {
        Intent intent = new Intent("org.hera.crashguard.check");
        intent.putExtra("result", result);
        intent.putExtra("reason", reason);
        intent.putExtra("process", process);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the queue drains and the service stops, the whole process exits, which also
        // discards the static uploading flag.
        Process.killProcess(Process.myPid());
    }
}
