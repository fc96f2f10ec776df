package com.peltevio.sdk.push;

/**
 * Stand-in for the push SDK's core set-up under its shortened name (the SDK is not served; see
 * PushComponent): there is no push server to register with on this host.
 */
public final class CutoutEditPresenter {
    private CutoutEditPresenter() {
    }

    public static void init() {
    }
}
