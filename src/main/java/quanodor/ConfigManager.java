package quanodor;

import com.fennomex.camera.common.SettingsStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's feature switches, read from the remote settings (defPackage.SettingsStore) and kept
 * until a settings file changes; getSettings is the settings contract that the common
 * ConfigManager holds.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private final Map<String, Boolean> switches = new ConcurrentHashMap<>();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public static SettingsStore getSettings() {
        return com.fennomex.camera.common.ConfigManager.getSettings();
    }

    public boolean isEnabled(String key) {
        Boolean enabled = switches.get(key);
        if (enabled == null) {
            enabled = defPackage.SettingsStore.isEnabled(key);
            switches.put(key, enabled);
        }
        return enabled;
    }

    public boolean getConfig(String key) {
        return isEnabled(key);
    }

    /** A settings file changed: the switches are read again. */
    public void notifyFileUpdated(String key) {
        switches.clear();
    }
}
