/*
 * Keeps one shared ConfigBuilder that callers fill with a SettingsStore and a StatisticsService
 * through its chained setters, and the static getters read those fields back. getInstance creates
 * the holder with double-checked locking. getSettings and getStatistics create it through a
 * synchronized method instead, so they return null until the setters have run. validate throws
 * when the holder or either field is missing.
 */
package com.fennomex.camera.common;

import android.content.Context;

import com.fennomex.camera.lite.statistics.StatisticsService;

public class ConfigManager {
    static ConfigBuilder instance;

    /**
     * ConfigBuilder.validate also lands here, so the check is always on the static holder, not on
     * whichever builder it was called on.
     */
    public static void validate() throws Exception {
        if (instance == null || instance.statistics == null || instance.settings == null) {
            throw new Exception("config must not be null");
        }
    }

    private static synchronized ConfigBuilder ensureInstance() {
        if (instance == null) {
            instance = new ConfigBuilder();
        }
        return instance;
    }

    /**
     * Creates the holder at most once. AppHelper.init runs on every call, not only on the
     * first one.
     */
    public static ConfigBuilder getInstance(Context context) {

        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigBuilder();
                }
            }
        }

        // AppHelper.init keeps only the first non-null context, so repeat calls have no effect
        // there.
        com.fennomex.camera.lite.AppHelper.init(context);

        return instance;
    }

    public static SettingsStore getSettings() {
        return ensureInstance().settings;
    }

    public static StatisticsService getStatistics() {
        return ensureInstance().statistics;
    }

    public static class ConfigBuilder {
        SettingsStore settings;
        StatisticsService statistics;

        public ConfigBuilder setSettings(SettingsStore settings) {
            this.settings = settings;
            return this;
        }

        public ConfigBuilder setStatistics(StatisticsService statistics) {
            this.statistics = statistics;
            return this;
        }

        public void validate() throws Exception {
            ConfigManager.validate();
        }
    }
}
