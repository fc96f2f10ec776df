/*
 * Keeps one static ManagerConfigBuilder holding a statistics service and a material-apply listener
 * for the store. getConfig(context) creates it lazily under the class lock. Callers then set both
 * fields and call build(), which only checks that both are non-null. Unlike StoreConfig, build has
 * no other effect.
 */
package com.fennomex.camera.lite.store;

import android.content.Context;

import com.fennomex.camera.lite.statistics.StatisticsService;

public class StoreManager {

    static ManagerConfigBuilder config;

    public static class ManagerConfigBuilder {
        StatisticsService statistics;
        MaterialApplyListener listener;

        public ManagerConfigBuilder setStatistics(StatisticsService statistics) {
            this.statistics = statistics;
            return this;
        }

        public ManagerConfigBuilder setListener(MaterialApplyListener listener) {
            this.listener = listener;
            return this;
        }

        public void build() throws Exception {
            validate();
        }
    }

    public static void validate() throws Exception {
        if (config == null || config.listener == null || config.statistics == null) {
            throw new Exception("config must not be null");
        }
    }

    private static synchronized ManagerConfigBuilder ensureConfig() {
        if (config == null) {
            config = new ManagerConfigBuilder();
        }
        return config;
    }

    /**
     * Returns null until setStatistics has been called, because ensureConfig creates an empty
     * builder rather than failing.
     */
    public static StatisticsService getStatistics() {
        return ensureConfig().statistics;
    }

    public static MaterialApplyListener getListener() {
        return ensureConfig().listener;
    }

    public static ManagerConfigBuilder getConfig(Context context) {

        if (null == config) {
            synchronized (StoreManager.class) {
                if (config == null) {
                    config = new ManagerConfigBuilder();
                }
            }
        }
        // Runs on every getConfig call, outside the lock, even when the builder already existed.
        StoreBase.init(context);
        return config;
    }
}
