package org.odin;

import android.app.Application;

/**
 * Stand-in for the org.odin user-service SDK's entry point: init creates the app's server
 * configuration and keeps it. There is no user service here, so nothing is sent to its URLs.
 */
public final class Rox {
    private static BaseServerConfig config;

    private Rox() {
    }

    public static synchronized void init(Application application, Class<? extends BaseServerConfig> configClass) {
        try {
            config = configClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("server config needs a public no-arg constructor", e);
        }
    }

    public static synchronized BaseServerConfig getConfig() {
        return config;
    }
}
