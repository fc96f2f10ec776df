package org.alex.analytics;

import quanodor.AnalyticsClient;

/** Stand-in for the analytics SDK's entry point: the default client (see {@link a}). */
public class AnalyticsSdk {
    private static BaseAnalyticsConfig config;

    /** The app's start hands the SDK its configuration; the stand-in only keeps it. */
    public static void init(android.content.Context context, BaseAnalyticsConfig appConfig) {
        config = appConfig;
    }

    public static AnalyticsClient getClient() {
        return a.a("default");
    }
}
