/*
 * Holds one lazily created, process-wide DeepLinkManager: getInstance checks for an instance, then
 * locks on the class and checks again, so concurrent first calls construct only one.
 */
package com.fennomex.camera.lite.deeplink;

public class DeepLinkManager {
    private static DeepLinkManager instance;
    private DeepLinkManager() {
    }

    public static DeepLinkManager getInstance() {
        if (instance == null) {
            synchronized (DeepLinkManager.class) {
                if (instance == null) {
                    instance = new DeepLinkManager();
                }
            }
        }
        return instance;
    }
    public String getKey() {
        return null;
    }
    public void reset() {
    }

}
