package com.fennomex.camera.lite.ad;

/**
 * Entry point of the ad module for the pages that show ads.
 */
public class Ads {
    /**
     * The premium state that decides whether ads show (AdManager's provider).
     */
    public static AdProvider getInterface() {
        return AdManager.getProvider();
    }
}
