/*
 * Resolves short setting names to keys held as String constants on a given class, then reads those
 * keys from SettingsStore. The constructor instantiates the class and copies every declared field
 * whose name contains the prefix into a name-to-value map. Lookups prepend the prefix to the
 * requested name, take that field's value as the real key, and fall back to the caller's default
 * when no such field exists.
 */
package quanodor;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import defPackage.SettingsStore;

public class ConfigFieldMap {
    private final Map<String, String> fieldValues = new HashMap<>();
    private final String prefix;

    public ConfigFieldMap(Class<?> rSwitchClass, String prefix) {
        this.prefix = prefix;
        try {
            // Instantiation or access failures are swallowed, leaving the map with whatever fields
            // were read before the failure.
            loadFields(rSwitchClass);
        } catch (IllegalAccessException | InstantiationException ignore) {

        }
    }

    private void loadFields(Class<?> rSwitchClass) throws IllegalAccessException, InstantiationException {
        if (rSwitchClass == null) {
            return;
        }
        fieldValues.clear();
        Object instance = rSwitchClass.newInstance();
        Field[] fields = rSwitchClass.getDeclaredFields();
        for (Field field : fields) {
            String name = field.getName();
            // Matches names that contain the prefix anywhere, not only at the start.
            if (!TextUtils.isEmpty(name) && name.contains(prefix)) {
                String str = (String) field.get(instance);
                fieldValues.put(name, str);
            }
        }

    }

    protected String getString(String key) {
        String realKey = getRawValue(key);
        if (TextUtils.isEmpty(realKey)) {
            return null;
        }
        return SettingsStore.getString(realKey, "");
    }

    protected int getInt(String key, int def) {
        String realKey = getRawValue(key);
        if (TextUtils.isEmpty(realKey)) {
            return def;
        }
        return SettingsStore.getInt(realKey, def);
    }

    private String getRawValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return fieldValues.get(prefix + key);
    }
}
