/*
 * Holds one static AnalyticsClient, set when the class loads, and forwards logEvent and
 * logBoolEvent to it; both calls do nothing while that client is null.
 */
package com.fennomex.camera.lite.statistics;

import android.os.Bundle;

import quanodor.AnalyticsClient;

public class TradeAnalytics {
    private static AnalyticsClient analyticsLogger = org.alex.analytics.a.a("trade_module");

    public static void logEvent(int type, Bundle bundle) {
        if (analyticsLogger != null) {
            analyticsLogger.logEvent(type, bundle);
        }
    }

    public static void logBoolEvent(String name, boolean key, boolean cover) {
        if (analyticsLogger != null) {
            analyticsLogger.logBoolEvent(name, key, cover);
        }
    }
}
