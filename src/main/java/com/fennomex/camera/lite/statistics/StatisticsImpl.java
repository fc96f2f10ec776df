/*
 * Implements StatisticsService by handing each call to a static EventReporter2 method with the
 * same arguments in the same order. logBundle is the exception: it skips EventReporter2 and goes
 * straight to CameraLogger.logBundle. The class keeps no state and checks no argument, so nulls
 * and values pass through as received, and calls need no set order.
 */
package com.fennomex.camera.lite.statistics;

import android.os.Bundle;

/**
 * With no fields, any instance behaves like any other.
 */
public class StatisticsImpl implements StatisticsService {

    @Override
    public void logPair(String eventName, String paramValue) {
        // A pure pass-through, as are the methods below; which keys are written is decided in
        // EventReporter2, not here.
        EventReporter2.reportSourceEvent(eventName, paramValue);
    }

    @Override
    public void logTriple(String eventName, String paramValue1, String paramValue2) {
        EventReporter2.reportStyledEvent(eventName, paramValue1, paramValue2);
    }

    @Override
    public void logWithIndex(String eventName, String paramName1, String paramValue1, int paramName2, String paramValue2) {
        // The int argument keeps its fourth position in the EventReporter2 call.
        EventReporter2.reportPositionEvent(eventName, paramName1, paramValue1, paramName2, paramValue2);
    }

    @Override
    public void logWithDuration(String eventName, String paramName1, String paramValue1, long paramName2, String paramValue2, String paramValue3) {
        // The long goes through unchanged as the fourth argument, followed by two strings.
        EventReporter2.reportPositionResultEvent(eventName, paramName1, paramValue1, paramName2, paramValue2, paramValue3);
    }

    @Override
    public void logDetailed(String eventName, String paramName1, String paramValue1, long paramName2, String paramValue2, String paramValue3, String paramValue4, String paramValue5, String paramValue6) {
        // All nine arguments keep their order, the long again fourth.
        EventReporter2.reportDetailedEvent(eventName, paramName1, paramValue1, paramName2, paramValue2, paramValue3, paramValue4, paramValue5, paramValue6);
    }

    @Override
    public void logQuad(String eventName, String paramValue1, String paramValue2, String paramValue3) {
        // Method names here and in EventReporter2 do not line up word for word, so follow the
        // call, not the name, when tracing an event.
        EventReporter2.reportActionEvent(eventName, paramValue1, paramValue2, paramValue3);
    }

    @Override
    public void logContainer(String eventName, String paramValue1, String paramValue2, String paramValue3) {
        EventReporter2.reportActionResultEvent(eventName, paramValue1, paramValue2, paramValue3);
    }

    @Override
    public void logFlag(String eventName, String paramValue1, String paramValue2, String paramValue3) {
        EventReporter2.reportActionTriggerEvent(eventName, paramValue1, paramValue2, paramValue3);
    }

    @Override
    public void logFive(String eventName, String paramName1, String paramValue1, String paramName2, String paramValue2) {
        // Unlike EventReporter.logFive, this logFive sends through EventReporter2.
        EventReporter2.reportCategoryTextEvent(eventName, paramName1, paramValue1, paramName2, paramValue2);
    }

    @Override
    public void logSix(String eventName, String paramName1, String paramValue1, String paramName2, String paramValue2, String paramName3) {
        // This logSix does not call EventReporter.logSix; it goes to EventReporter2.
        EventReporter2.reportCategoryStyleEvent(eventName, paramName1, paramValue1, paramName2, paramValue2, paramName3);
    }

    @Override
    public void logCategory(String eventName, String paramName1) {
        // Two strings only: the event name and one value.
        EventReporter2.reportEvent(eventName, paramName1);
    }

    @Override
    public void logCategoryTriple(String eventName, String paramName1, String paramValue1) {
        EventReporter2.reportResultEvent(eventName, paramName1, paramValue1);
    }

    @Override
    public void logCategoryQuad(String eventName, String paramValue1, String paramValue2, String paramValue3) {
        EventReporter2.reportStyledTypedEvent(eventName, paramValue1, paramValue2, paramValue3);
    }

    @Override
    public void logCategorySix(String eventName, String paramValue1, String paramValue2, String paramValue3, String paramValue4, String paramValue5) {
        EventReporter2.reportCategoryContainerEvent(eventName, paramValue1, paramValue2, paramValue3, paramValue4, paramValue5);
    }

    @Override
    public void logAlternate(String eventName, String paramValue1, String paramValue2, String paramValue3) {
        EventReporter2.reportTextStyleEvent(eventName, paramValue1, paramValue2, paramValue3);
    }

    @Override
    public void logAlternateSix(String eventName, String paramValue1, String paramValue2, String paramValue3, String paramValue4, String paramValue5) {
        EventReporter2.reportCategoryEvent(eventName, paramValue1, paramValue2, paramValue3, paramValue4, paramValue5);
    }

    @Override
    public void logStyle(String eventName, String paramValue1, String paramValue2, String paramValue3) {
        EventReporter2.reportCategoryTypeAction(eventName, paramValue1, paramValue2, paramValue3);
    }

    @Override
    public void logWithPosition(String eventName, String paramValue1, String paramValue2, String paramValue3, int paramValue4, String paramValue5, String paramValue6) {
        // The int stays the fifth argument, after three strings.
        EventReporter2.reportTimedSourceEvent(eventName, paramValue1, paramValue2, paramValue3, paramValue4, paramValue5, paramValue6);
    }

    @Override
    public void logWithPositionExtra(String eventName, String paramValue1, String paramValue2, String paramValue3, int paramValue4, String paramValue5, String paramValue6, String paramValue7) {
        // As logWithPosition, with one more string at the end.
        EventReporter2.reportTimedFullEvent(eventName, paramValue1, paramValue2, paramValue3, paramValue4, paramValue5, paramValue6, paramValue7);
    }

    @Override
    public void logBundle(int eventId, Bundle bundle) {
        // The event id and bundle reach the Camera client unchanged; no name_s or interval_l is
        // added, unlike EventReporter's paths.
        CameraLogger.logBundle(eventId, bundle);
    }

    @Override
    public void logEvent(String eventName) {
        // The only method taking just an event name.
        EventReporter2.reportRaw(eventName);
    }
}
