package com.fennomex.camera.common;

/**
 * Settings contract held by ConfigManager and supplied through ConfigBuilder.setSettings.
 */
public interface SettingsStore {

    String getLabel();

    void setLabel(String value);

    void setEnabled(boolean isEnabled);

    boolean isEnabled();

    String getToken();

    String getRegion();

}
