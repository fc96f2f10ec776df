package org.odin;

/**
 * Stand-in for the org.odin user-service SDK's server configuration (the SDK is not served): the
 * settings and endpoint URLs that the app hands to Rox.init.
 */
public abstract class BaseServerConfig {
    public abstract long getLong(String key, long value);

    public abstract int getInt(String key, int value);

    public abstract String getString(String key, String value);

    public abstract String getUserUrl();

    public abstract String getDsUrl();

    public abstract String getDdUrl();
}
