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

    /**
     * The home template page opens on its second tab when the remote config sets this non-zero.
     */
    public static int getEnableLikeTab() {
        return defPackage.SettingsStore.getInt("enable_like_tab", 0);
    }
}
