package com.fennomex.camera.common;

import android.content.Context;
import android.content.SharedPreferences;

import quanodor.TelephonyUtils;

/**
 * Common settings kept in the app's preferences: a label, an on/off switch, the account token
 * (empty until one is stored) and the region, which defaults to the device's country.
 */
public class CommonSettings implements SettingsStore {
    private final Context context;
    private final SharedPreferences prefs;

    public CommonSettings(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("common_settings", Context.MODE_PRIVATE);
    }

    @Override
    public String getLabel() {
        return prefs.getString("label", "");
    }

    @Override
    public void setLabel(String value) {
        prefs.edit().putString("label", value).apply();
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        prefs.edit().putBoolean("enabled", isEnabled).apply();
    }

    @Override
    public boolean isEnabled() {
        return prefs.getBoolean("enabled", true);
    }

    @Override
    public String getToken() {
        return prefs.getString("token", "");
    }

    @Override
    public String getRegion() {
        return prefs.getString("region", TelephonyUtils.getCountryCode(context));
    }
}
