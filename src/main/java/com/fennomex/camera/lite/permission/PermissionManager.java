package com.fennomex.camera.lite.permission;

import android.content.Context;

import com.fennomex.camera.lite.statistics.StatisticsService;

/**
 * The permission module's set-up, as the app's start gives it (PermissionInitTask): the context
 * and the statistics sink its permission prompts report to. The first init's builder is kept.
 */
public class PermissionManager {
    private static Builder config;

    public static synchronized Builder init(Context context) {
        if (config == null) {
            config = new Builder(context);
        }
        return config;
    }

    public static class Builder {
        final Context context;
        StatisticsService statistics;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setStatistics(StatisticsService statistics) {
            this.statistics = statistics;
            return this;
        }

        public void build() {
        }
    }
}
