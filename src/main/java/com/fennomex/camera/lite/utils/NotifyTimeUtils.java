package com.fennomex.camera.lite.utils;

/**
 * The daily reminder: whether it is on (the flag the settings switch writes under "sp_s_n_e_s")
 * and the morning and evening times it fires at.
 */
public class NotifyTimeUtils {

    public static boolean isEnabled() {
        return SettingsManager.getInstance().getBoolean("sp_s_n_e_s");
    }

    public static String getMorningTime() {
        return "08:00";
    }

    public static String getEveningTime() {
        return "20:00";
    }
}
