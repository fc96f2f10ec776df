/*
 * Sends each bundle event through one AnalyticsClient, built once at class load from the name
 * "CameraJM".
 */
package com.fennomex.camera.lite.statistics;

import android.os.Bundle;

import quanodor.AnalyticsClient;

public class CameraJmLogger {

    private static AnalyticsClient logger = org.alex.analytics.a.b("CameraJM").a(true).a();

    public static void logBundle(int event, Bundle bundle) {
        logger.log(event, bundle);
    }
}
