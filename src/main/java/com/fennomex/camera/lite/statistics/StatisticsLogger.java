/*
 * Builds one Bundle of fields per click and sends it through CameraLogger.logBundle under
 * XAL_CLICK. All three entry points share bundle for the eight common string fields.
 * logEventWithValue then adds one more string and logEventWithTime two longs before sending.
 */
package com.fennomex.camera.lite.statistics;

import android.os.Bundle;

/**
 * Click events of the editor pages: the page, where it was opened from, the control that was
 * pressed and the resource being edited, sent as XAL_CLICK. Null values are left out.
 */
public class StatisticsLogger {
    public static void logEvent(String name, String fromSource, String position, String click, String text,
            String url, String type, String resourceId) {
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_CLICK,
                bundle(name, fromSource, position, click, text, url, type, resourceId));
    }

    public static void logEventWithValue(String name, String fromSource, String position, String click,
            String text, String url, String type, String resourceId, String value) {
        Bundle bundle = bundle(name, fromSource, position, click, text, url, type, resourceId);
        // value goes through put like the rest, so a null value adds no key.
        put(bundle, "value_s", value);
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_CLICK, bundle);
    }

    /** duration and interval are in milliseconds. */
    public static void logEventWithTime(String name, String fromSource, String position, String click,
            String text, String url, String type, String resourceId, long duration, long interval) {
        Bundle bundle = bundle(name, fromSource, position, click, text, url, type, resourceId);
        // Longs are always written, zero included; keys end in _l for longs and _s for strings.
        bundle.putLong("duration_l", duration);
        bundle.putLong("interval_l", interval);
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_CLICK, bundle);
    }

    private static Bundle bundle(String name, String fromSource, String position, String click, String text,
            String url, String type, String resourceId) {
        Bundle bundle = new Bundle();
        put(bundle, "name_s", name);
        put(bundle, "from_source_s", fromSource);
        put(bundle, "position_s", position);
        put(bundle, "click_s", click);
        put(bundle, "text_s", text);
        put(bundle, "url_s", url);
        put(bundle, "type_s", type);
        put(bundle, "resource_id_s", resourceId);
        return bundle;
    }

    /**
     * A null leaves the key out rather than storing a null, so each event carries only the fields
     * it was given.
     */
    private static void put(Bundle bundle, String key, String value) {
        if (value != null) {
            bundle.putString(key, value);
        }
    }
}
