/*
 * Keeps one static ConfigBuilder holding the store's statistics service and listener, plus whether
 * Instagram is installed. getConfig(context) creates the builder once under the class lock and
 * sets up StoreBase. Callers then set both fields and call build(), which checks them and fills
 * the flag. getListener and getStatistics read the builder, creating an empty one if none exists
 * yet.
 */
package com.fennomex.camera.lite.store;

import android.content.Context;

import com.fennomex.camera.lite.statistics.StatisticsService;

import quanodor.AppInstallUtils;

public class StoreConfig {
    static ConfigBuilder config;
    // ins app 是否安装
    public static boolean instagramInstalled;

    public static class ConfigBuilder {
        StatisticsService statistics;
        StoreListener listener;

        public ConfigBuilder setListener(StoreListener listener) {
            this.listener = listener;
            return this;
        }

        public ConfigBuilder setStatistics(StatisticsService statistics) {
            this.statistics = statistics;
            return this;
        }

        public void build() throws Exception {
            init();
        }
    }

    public static void init() throws Exception {
        if (config == null || config.statistics == null || config.listener == null) {
            throw new Exception("config must not be null");
        }
        // Needs StoreBase's context, so getConfig must run first.
        instagramInstalled = AppInstallUtils.isInstalled(StoreBase.getContext(), "com.instagram.android");
    }

    /**
     * Creating the builder here means a later getConfig sees it as non-null and skips
     * StoreBase.init.
     */
    private static synchronized ConfigBuilder ensureConfig() {
        if (config == null) {
            config = new ConfigBuilder();
        }
        return config;
    }

    public static ConfigBuilder getConfig(Context context) {

        if (null == config) {
            synchronized (StoreConfig.class) {
                if (config == null) {
                    config = new ConfigBuilder();
                    StoreBase.init(context);
                }
            }
        }
        return config;
    }

    public static StoreListener getListener() {
        return ensureConfig().listener;
    }

    public static StatisticsService getStatistics() {
        return ensureConfig().statistics;
    }
}
