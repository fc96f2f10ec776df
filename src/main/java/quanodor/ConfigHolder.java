/*
 * Holds one static ConfigBuilder shared by the process, created lazily by getConfig() or
 * getListener(). Callers set an EditNavigator on it and call build() to check that a listener is
 * present.
 */
package quanodor;

public class ConfigHolder {
    static ConfigBuilder config;

    public static class ConfigBuilder {
        EditNavigator listener;

        public ConfigBuilder setListener(EditNavigator listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Validates the static config, not this builder, so it passes only when the shared
         * instance has a listener.
         */
        public void build() throws Exception {
            validateConfig();
        }
    }

    private static void validateConfig() throws Exception {
        if (config == null || config.listener == null) {
            throw new Exception("config must not be null");
        }
    }

    private synchronized static ConfigBuilder ensureConfig() {
        if (config == null) {
            config = new ConfigBuilder();
        }
        return config;
    }

    public static ConfigBuilder getConfig() {
        if (config == null) {
            synchronized (ConfigHolder.class) {
                if (config == null) {
                    config = new ConfigBuilder();
                }
            }
        }
        return config;
    }


    public static EditNavigator getListener() {
        return ensureConfig().listener;
    }
}
