package org.alex.analytics;

import quanodor.AnalyticsClient;

/** Stand-in for the analytics SDK's entry point: the default client (see {@link a}). */
public class AnalyticsSdk {
    public static AnalyticsClient getClient() {
        return a.a("default");
    }
}
