package com.peltevio.sdk.push;

/** Stand-in for the push SDK's settings (the SDK is not served; see PushComponent). */
public interface PushConfig {
    int getAppId();

    int getPlatform();

    String getKey();

    int getEnv();

    boolean isDebug();
}
