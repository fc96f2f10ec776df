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

    /** The privacy policy's address (the material upload tips link it). */
    default String getPolicyUrl() {
        return "http://privacy.example/policy/app/ALL/zh_cn/1934/privacy.html";
    }

}
