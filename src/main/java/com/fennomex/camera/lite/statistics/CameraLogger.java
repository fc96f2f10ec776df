/*
 * Passes each call straight to one static AnalyticsClient built at class load from "Camera",
 * adding nothing and keeping no other state.
 */
package com.fennomex.camera.lite.statistics;

import android.os.Bundle;

import quanodor.AnalyticsClient;

public class CameraLogger {

    /**
     * Shared by every method; EventReporter and StatisticsImpl send their bundles through
     * logBundle to this client.
     */
    private static AnalyticsClient logger = org.alex.analytics.a.a("Camera");

    public static void logBundle(int event, Bundle bundle) {
        logger.log(event, bundle);
    }

    public static void logTriple(String event, String par1, String par2) {
        logger.log(event, par1, par2);
    }

    public static void logIntPair(String event, int paramName1, int paramName2) {
        logger.log(event, paramName1, paramName2);
    }

    public static void logFlagPair(String event, boolean paramName1, boolean paramName2) {
        logger.logFlags(event, paramName1, paramName2);
    }

    public static void logEvent(String event) {
        logger.logSimpleEvent(event);
    }
}
