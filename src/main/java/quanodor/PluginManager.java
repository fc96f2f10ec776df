package quanodor;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the plugin classes that web pages may use, and makes a plugin object of a given class.
 */
public final class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();
    private final Set<Class<?>> registered = new LinkedHashSet<>();

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public synchronized PluginManager register(Class<?> pluginClass) {
        registered.add(pluginClass);
        return this;
    }

    /** A new object of the class; null when it has no public no-argument constructor. */
    public <T> T getPlugin(Class<T> pluginClass) {
        try {
            return pluginClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
