package com.augeapps.locker.sdk;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Stand-in for the lock-screen SDK's settings (the SDK is not served): its lock screen is not
 * switched on on this host; whether the device lock is secure comes from the system.
 */
public final class LockerSettings {
    private LockerSettings() {
    }

    public static boolean isEnabled(Context context) {
        return false;
    }

    public static boolean isSecure(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardSecure();
    }
}
