/*
 * On every broadcast it receives, whatever the action, it reloads the settings manager and
 * refreshes the app paths for that context.
 */
package quanodor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennomex.camera.lite.utils.AppPaths;
import com.fennomex.camera.lite.utils.SettingsManager;

public class PromptRefreshReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SettingsManager.getInstance().update(null);
        AppPaths.refresh(context);
    }
}
