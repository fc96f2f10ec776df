/*
 * Reacts to screen and unlock broadcasts. Screen-on is passed to ScreenOnHandler, screen-off is
 * ignored, and a user-present or locker-unlock event shows the out-of-app overlay.
 */
package quanodor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.augeapps.locker.sdk.LockerSettings;
import com.fennomex.camera.lite.outoverlay.OutOverlayManager;
import com.fennomex.camera.lite.utils.ScreenOnHandler;

public class ScreenStateReceiver extends BroadcastReceiver {
    private static final String EMPTY_STRING = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        // TextUtils.equals accepts nulls, so an intent without an action matches no branch and
        // nothing happens.
        if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
            ScreenOnHandler.onScreenOn(context);
        } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
            // do nothing
        } else if (TextUtils.equals(action, Intent.ACTION_USER_PRESENT)
                || TextUtils.equals(action, "com.augeapps.locker.sdk.action.locker.unlock")) {
            // When the locker is both enabled and secure, the overlay is skipped.
            if (LockerSettings.isEnabled(context) && LockerSettings.isSecure(context)) {
                return;
            }
            OutOverlayManager.instance.show();
        }
    }
}
