/*
 * Keeps one shared AdConfig whose provider, statistics service and slot are set through chained
 * setters. getInstance creates it with double-checked locking and passes the context to
 * AdContextHolder.init. getProvider and getStatistics go through a synchronized method that also
 * creates it and, if no provider is set, installs a PremiumAdProvider built from the app context.
 * validate throws when the config or any of its three fields is missing.
 */
package com.fennomex.camera.lite.ad;

import android.content.Context;

import com.fennomex.camera.lite.statistics.StatisticsService;

import quanodor.AppContext;

public class AdManager {

    public static void validate() throws Exception {
        if (config == null || config.provider == null || config.statistics == null || config.slot == null) {
            throw new Exception("config must not be null");
        }
    }

    private static synchronized AdConfig ensureConfig() {
        if (config == null) {
            config = new AdConfig();
        }
        // The default is filled in on first read, so a later setProvider call still replaces it.
        if (config.provider == null) {
            config.provider = new PremiumAdProvider(AppContext.getContext());
        }
        return config;
    }

    public static AdConfig getInstance(Context context) {

        if (config == null) {
            synchronized (AdManager.class) {
                if (config == null) {
                    config = new AdConfig();
                }
            }
        }

        AdContextHolder.init(context);

        return config;
    }

    /**
     * The provider set with setProvider, else the app's premium state (PremiumAdProvider).
     */
    public static AdProvider getProvider() {
        return ensureConfig().provider;
    }

    public static StatisticsService getStatistics() {
        return ensureConfig().statistics;
    }


    static AdConfig config;

    public static class AdConfig {

        AdProvider provider;
        StatisticsService statistics;
        AdSlot slot;

        public AdConfig setSlot(AdSlot s) {
            this.slot = s;
            return this;
        }

        public AdConfig setProvider(AdProvider p) {
            this.provider = p;
            return this;
        }

        public AdConfig setStatistics(StatisticsService s) {
            this.statistics = s;
            return this;
        }

        public void validate() throws Exception {
            AdManager.validate();
        }
    }
}
