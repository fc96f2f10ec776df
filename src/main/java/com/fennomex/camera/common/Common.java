package com.fennomex.camera.common;

import quanodor.AppContext;

/**
 * The app's common settings (ConfigManager's SettingsStore). When the app has set none, the
 * settings kept on this device (CommonSettings) are set and used.
 */
public class Common {
    public static synchronized SettingsStore getConfig() {
        SettingsStore settings = ConfigManager.getSettings();
        if (settings == null) {
            settings = new CommonSettings(AppContext.getContext());
            ConfigManager.getInstance(AppContext.getContext()).setSettings(settings);
        }
        return settings;
    }
}
