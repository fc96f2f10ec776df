package quanodor;

import org.odin.BaseServerConfig;

import defPackage.SettingsStore;

public class ServerUrlConfig extends BaseServerConfig {

    /**
     * The settings getters delegate to SettingsStore and pass the caller's default straight
     * through.
     */
    @Override
    public long getLong(String key, long value) {
        return SettingsStore.getLong(key, value);
    }

    @Override
    public int getInt(String key, int value) {
        return SettingsStore.getInt(key, value);
    }

    @Override
    public String getString(String key, String value) {
        return SettingsStore.getString(key, value);
    }

    @Override
    public String getUserUrl() {
        // All three endpoints share one host and differ only in the path segment: u, ds or dd.
        return "https://" + "suser.service.example/v4/u/w";
    }

    @Override
    public String getDsUrl() {
        return "https://" + "suser.service.example/v4/ds/w";
    }

    @Override
    public String getDdUrl() {
        return "https://" + "suser.service.example/v4/dd/w";
    }

}
