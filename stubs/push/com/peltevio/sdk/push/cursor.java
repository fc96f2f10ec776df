package com.peltevio.sdk.push;

/**
 * Stand-in for the push SDK's token component under its shortened name (the SDK is not served;
 * see PushComponent): there is no push server to get a token from on this host.
 */
public final class cursor {
    private static final cursor INSTANCE = new cursor();

    public static cursor getInstance() {
        return INSTANCE;
    }

    public void start() {
    }
}
