package com.fennomex.camera.lite.socialshare;

import android.content.Context;

import quanodor.AnalyticsClient;

/**
 * The share module's own analytics client ("Share"), made once by init.
 */
final class StatisticsHelper {
    private static AnalyticsClient logger;

    private StatisticsHelper() {
    }

    static synchronized void init(Context context) {
        if (logger == null) {
            logger = org.alex.analytics.a.a("Share");
        }
    }
}
