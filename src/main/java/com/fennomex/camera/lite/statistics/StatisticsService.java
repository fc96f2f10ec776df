/*
 * Declares the logging calls the app makes by event name and a fixed number of string values, with
 * a few int or long slots, plus one call taking a numeric event id and a ready bundle;
 * StatisticsImpl fulfils each one.
 */
package com.fennomex.camera.lite.statistics;

import android.os.Bundle;

/**
 * Every method returns void, so callers cannot learn whether an event was sent.
 */
public interface StatisticsService {
    void logEvent(String eventName);

    void logPair(String eventName, String paramValue);

    void logTriple(String eventName, String paramValue1, String paramValue2);

    /**
     * The parameter in fourth place is an int here and a long in logWithDuration and logDetailed.
     */
    void logWithIndex(String eventName, String paramName1, String paramValue1, int paramName2, String paramValue2);

    void logWithDuration(String eventName, String paramName1, String paramValue1, long paramName2, String paramValue2, String paramValue3);

    void logDetailed(String eventName, String paramName1, String paramValue1, long paramName2, String paramValue2, String paramValue3, String paramValue4, String paramValue5, String paramValue6);

    void logQuad(String eventName, String paramValue1, String paramValue2, String paramValue3);

    /**
     * In these two the int sits fifth, after three strings.
     */
    void logWithPosition(String eventName, String paramValue1, String paramValue2, String paramValue3, int paramValue4, String paramValue5, String paramValue6);

    void logWithPositionExtra(String eventName, String paramValue1, String paramValue2, String paramValue3, int paramValue4, String paramValue5, String paramValue6, String paramValue7);

    void logFive(String eventName, String paramName1, String paramValue1, String paramName2, String paramValue2);

    void logSix(String eventName, String paramName1, String paramValue1, String paramName2, String paramValue2, String paramName3);

    void logCategory(String eventName, String paramName1);

    void logCategoryTriple(String eventName, String paramName1, String paramValue1);

    void logCategoryQuad(String eventName, String paramValue1, String paramValue2, String paramValue3);

    void logCategorySix(String eventName, String paramValue1, String paramValue2, String paramValue3, String paramValue4, String paramValue5);

    void logAlternate(String eventName, String paramValue1, String paramValue2, String paramValue3);

    void logAlternateSix(String eventName, String paramValue1, String paramValue2, String paramValue3, String paramValue4, String paramValue5);

    void logStyle(String eventName, String paramValue1, String paramValue2, String paramValue3);

    void logContainer(String eventName, String paramValue1, String paramValue2, String paramValue3);

    void logFlag(String eventName, String paramValue1, String paramValue2, String paramValue3);

    /**
     * The only method keyed by a numeric id such as the StatisticsConstants.Events values, taking
     * a bundle already filled.
     */
    void logBundle(int eventId, Bundle bundle);
}
