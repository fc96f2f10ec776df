/*
 * Static helpers that put event details into an Android Bundle under fixed string keys and pass it
 * to CameraLogger.logBundle, each group of methods using one of four StatisticsConstants event
 * constants. The methods that go through reportWithInterval all log under XAL_SHOW and share a
 * static map of last report times, so each of their bundles also carries the gap since the same
 * event name was last reported. The other methods build and log their bundle directly, under
 * XAL_DOWNLOAD, XAL_CLICK or XAL_OPERATION. Most optional arguments are dropped when null, so a
 * key is absent rather than null. reportRaw skips the bundle and calls CameraLogger.logEvent.
 */
package com.fennomex.camera.lite.statistics;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

public class EventReporter2 {

    /**
     * Last report time in milliseconds for each event name, kept for the life of the process and
     * grown by one entry per distinct non-null name; only reportWithInterval reads or writes it,
     * so intervals measure only between reports routed through that method.
     */
    private static final HashMap<String, Long> lastEventTimes = new HashMap<String, Long>();

    /**
     * Completes a bundle the caller has already filled: it adds name_s (put even when event is
     * null), an optional from_source_s and interval_l, then logs under XAL_SHOW. Keys the caller
     * set are kept because none of the callers use these names.
     */
    private static void reportWithInterval(String event, String fromSource, Bundle bundle) {
        bundle.putString("name_s", event);
        if (fromSource != null) {
            bundle.putString("from_source_s", fromSource);
        }

        // A null event gets no interval_l and is not recorded in the map.
        if (event != null) {
            Long lastTime = lastEventTimes.get(event);
            long time = System.currentTimeMillis();
            // The first report of a name gets 0; a later one gets the gap since the previous
            // report. For example, "snap" reported at 1000 ms and then at 1750 ms gives 750. The
            // stored time is replaced afterwards, so each gap is measured from the report just
            // before it.
            if (lastTime != null) {
                bundle.putLong("interval_l", time - lastTime);
            } else {
                bundle.putLong("interval_l", 0);
            }
            lastEventTimes.put(event, time);
        }

        CameraLogger.logBundle(StatisticsConstants.Events.XAL_SHOW, bundle);
    }

    /**
     * Every argument is optional and is logged under XAL_DOWNLOAD with no interval tracking; a
     * null string or a zero time leaves its key out, so a real time of 0 cannot be sent.
     */
    public static void reportDetailedEvent(String event, String id, String fileType, long time, String resultCode, String fromSource, String text, String action, String refUrl) {
        Bundle bundle = new Bundle();
        if (event != null) {
            bundle.putString("name_s", event);
        }
        if (id != null) {
            bundle.putString("id_s", id);
        }
        if (fileType != null) {
            bundle.putString("file_type_s", fileType);
        }
        if (time != 0) {
            bundle.putLong("take_l", time);
        }
        if (resultCode != null) {
            bundle.putString("result_code_s", resultCode);
        }
        if (fromSource != null) {
            bundle.putString("from_source_s", fromSource);
        }
        if (text != null) {
            bundle.putString("text_s", text);
        }
        if (action != null) {
            bundle.putString("action_s", action);
        }
        if (refUrl != null) {
            bundle.putString("ref_url_s", refUrl);
        }
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_DOWNLOAD, bundle);
    }

    public static void reportEvent(String event, String fromSource) {
        // Sends only name_s, from_source_s and interval_l, because it starts from an empty bundle.
        reportWithInterval(event, fromSource, new Bundle());
    }

    /**
     * duration is always written, including 0. Only text is optional before the shared interval
     * step adds the name and source.
     */
    public static void reportDurationEvent(String event, String fromSource, String text, long duration) {
        Bundle bundle = new Bundle();
        bundle.putLong("duration_l", duration);
        if (text != null) {
            bundle.putString("text_s", text);
        }
        reportWithInterval(event, fromSource, bundle);
    }

    public static void reportTimedEvent(String event, String fromSource, String flag, String text, int times, String container) {
        // Delegates with a null type, which reportTimedSourceEvent then passes on with a null
        // style. All three timed methods therefore end in one bundle builder.
        reportTimedSourceEvent(event, fromSource, flag, text, times, container, null);
    }

    public static void reportTimedSourceEvent(String event, String fromSource, String flag, String text, int times, String container, String type) {
        reportTimedFullEvent(event, fromSource, flag, text, times, container, type, null);
    }

    /**
     * times is written as an int under duration_l even when zero. flag, text, container, type and
     * style are each added only when non-null, then the bundle goes through the interval step.
     */
    public static void reportTimedFullEvent(String event, String fromSource, String flag, String text, int times, String container, String type, String style) {
        Bundle bundle = new Bundle();
        bundle.putInt("duration_l", times);
        if (text != null) {
            bundle.putString("text_s", text);
        }
        if (flag != null) {
            bundle.putString("flag_s", flag);
        }
        if (container != null) {
            bundle.putString("container_s", container);
        }
        if (type != null) {
            bundle.putString("type_s", type);
        }
        if (style != null) {
            bundle.putString("style_s", style);
        }
        reportWithInterval(event, fromSource, bundle);
    }

    /**
     * Style is optional here; the event still gets the interval treatment and the XAL_SHOW
     * constant.
     */
    public static void reportStyledEvent(String event, String fromSource, String style) {
        Bundle bundle = new Bundle();
        if (style != null) {
            bundle.putString("style_s", style);
        }
        reportWithInterval(event, fromSource, bundle);
    }

    /**
     * Same as reportStyledEvent, plus an optional type_s.
     */
    public static void reportStyledTypedEvent(String event, String fromSource, String style, String type) {
        Bundle bundle = new Bundle();
        if (style != null) {
            bundle.putString("style_s", style);
        }
        if (type != null) {
            bundle.putString("type_s", type);
        }
        reportWithInterval(event, fromSource, bundle);
    }

    /**
     * Logged directly under XAL_CLICK, so it does not update or read the interval map. The value
     * argument is stored under type_s, and name_s is put even when event is null.
     */
    public static void reportContainerEvent(String event, String fromSource, String text, String container, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", event);
        if (fromSource != null) {
            bundle.putString("from_source_s", fromSource);
        }
        if (value != null) {
            bundle.putString("type_s", value);
        }
        if (text != null) {
            bundle.putString("text_s", text);
        }
        if (container != null) {
            bundle.putString("container_s", container);
        }
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_CLICK, bundle);
    }

    /**
     * Both keys are written unconditionally, so a null text is put into the bundle as a null value
     * rather than left out.
     */
    public static void reportTextEvent(String event, String text) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", event);
        bundle.putString("text_s", text);
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_CLICK, bundle);
    }

    public static void reportSourceEvent(String event, String fromSource) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", event);
        if (fromSource != null) {
            bundle.putString("from_source_s", fromSource);
        }
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_CLICK, bundle);
    }

    /**
     * name_s is unconditional. The four optional strings are each skipped when null before logging
     * under XAL_CLICK.
     */
    public static void reportCategoryEvent(String event, String fromSource, String category, String text, String flag, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", event);
        if (fromSource != null) {
            bundle.putString("from_source_s", fromSource);
        }
        if (category != null) {
            bundle.putString("category_s", category);
        }
        if (text != null) {
            bundle.putString("text_s", text);
        }
        if (flag != null) {
            bundle.putString("flag_s", flag);
        }
        if (type != null) {
            bundle.putString("type_s", type);
        }
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_CLICK, bundle);
    }

    /**
     * Unlike reportCategoryEvent, name_s is also skipped when event is null, so a bundle may reach
     * the logger with no name at all.
     */
    public static void reportCategoryIdEvent(String event, String fromSource, String category, String type, String text, String container, String id) {
        Bundle bundle = new Bundle();
        if (event != null) {
            bundle.putString("name_s", event);
        }
        if (fromSource != null) {
            bundle.putString("from_source_s", fromSource);
        }
        if (category != null) {
            bundle.putString("category_s", category);
        }
        if (type != null) {
            bundle.putString("type_s", type);
        }
        if (text != null) {
            bundle.putString("text_s", text);
        }
        if (container != null) {
            bundle.putString("container_s", container);
        }
        if (id != null) {
            bundle.putString("id_s", id);
        }
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_CLICK, bundle);
    }

    /**
     * The containerId argument is written under container_s, the same key the other container
     * methods use.
     */
    public static void reportCategoryContainerEvent(String event, String fromSource, String category, String type, String text, String containerId) {
        Bundle bundle = new Bundle();
        if (event != null) {
            bundle.putString("name_s", event);
        }
        if (fromSource != null) {
            bundle.putString("from_source_s", fromSource);
        }
        if (category != null) {
            bundle.putString("category_s", category);
        }
        if (type != null) {
            bundle.putString("type_s", type);
        }
        if (text != null) {
            bundle.putString("text_s", text);
        }
        if (containerId != null) {
            bundle.putString("container_s", containerId);
        }
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_CLICK, bundle);
    }

    public static void reportCategoryTextEvent(String event, String fromSource, String category, String type, String text) {
        // Same bundle as reportCategoryContainerEvent with container_s always absent.
        reportCategoryContainerEvent(event, fromSource, category, type, text, null);
    }

    /**
     * Same optional-key pattern as reportCategoryContainerEvent, but with style_s in place of
     * container_s.
     */
    public static void reportCategoryStyleEvent(String event, String fromSource, String category, String type, String text, String style) {
        Bundle bundle = new Bundle();
        if (event != null) {
            bundle.putString("name_s", event);
        }
        if (fromSource != null) {
            bundle.putString("from_source_s", fromSource);
        }
        if (category != null) {
            bundle.putString("category_s", category);
        }
        if (type != null) {
            bundle.putString("type_s", type);
        }
        if (text != null) {
            bundle.putString("text_s", text);
        }
        if (style != null) {
            bundle.putString("style_s", style);
        }
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_CLICK, bundle);
    }

    /**
     * Every key, including name_s, is optional; logged under XAL_CLICK.
     */
    public static void reportTextStyleEvent(String event, String fromSource, String text, String style) {
        Bundle bundle = new Bundle();
        if (event != null) {
            bundle.putString("name_s", event);
        }
        if (fromSource != null) {
            bundle.putString("from_source_s", fromSource);
        }
        if (text != null) {
            bundle.putString("text_s", text);
        }
        if (style != null) {
            bundle.putString("style_s", style);
        }
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_CLICK, bundle);
    }

    public static void reportActionEvent(String event, String action, String fromSource, String url) {
        // name_s, action_s and from_source_s are put without null checks, so a null argument
        // appears as a null value. Logged under XAL_OPERATION.
        Bundle bundle = new Bundle();
        bundle.putString("name_s", event);
        bundle.putString("action_s", action);
        bundle.putString("from_source_s", fromSource);
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_OPERATION, bundle);
    }

    /**
     * name_s is unconditional and the other three keys are added only when non-null.
     */
    public static void reportCategoryTypeAction(String event, String category, String type, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", event);
        if (category != null) {
            bundle.putString("category_s", category);
        }
        if (type != null) {
            bundle.putString("type_s", type);
        }
        if (action != null) {
            bundle.putString("action_s", action);
        }
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_OPERATION, bundle);
    }

    public static void reportResultEvent(String event, String fromSource, String resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", event);
        if (fromSource != null) {
            bundle.putString("from_source_s", fromSource);
        }
        if (resultCode != null) {
            bundle.putString("result_code_s", resultCode);
        }
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_OPERATION, bundle);
    }

    /**
     * Argument names and keys differ: value goes to from_source_s and countryIso to trigger_s,
     * both only when non-null. times is always written as an int under from_position_x_l.
     */
    public static void reportPositionEvent(String event, String value, String type, int times, String countryIso) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", event);
        if (value != null) {
            bundle.putString("from_source_s", value);
        }
        if (type != null) {
            bundle.putString("type_s", type);
        }
        if (countryIso != null) {
            bundle.putString("trigger_s", countryIso);
        }
        bundle.putInt("from_position_x_l", times);
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_OPERATION, bundle);
    }

    /**
     * Another remapped set: category becomes url_s, positionId becomes result_code_s and content
     * becomes type_s, each only when non-null. duration is always written as a long under
     * from_position_x_l.
     */
    public static void reportPositionResultEvent(String event, String category, String positionId, long duration, String content, String container) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", event);
        if (category != null) {
            bundle.putString("url_s", category);
        }
        if (positionId != null) {
            bundle.putString("result_code_s", positionId);
        }
        bundle.putLong("from_position_x_l", duration);
        if (content != null) {
            bundle.putString("type_s", content);
        }
        if (container != null) {
            bundle.putString("container_s", container);
        }
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_OPERATION, bundle);
    }

    /**
     * Uses TextUtils.isEmpty instead of a null check, so both null and "" leave a key out. For
     * example, passing an action of "" sends no action_s, where the other methods would send an
     * empty string.
     */
    public static void reportActionResultEvent(String event, String fromSource, String action, String resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", event);
        if (!TextUtils.isEmpty(fromSource)) {
            bundle.putString("from_source_s", fromSource);
        }
        if (!TextUtils.isEmpty(action)) {
            bundle.putString("action_s", action);
        }
        if (!TextUtils.isEmpty(resultCode)) {
            bundle.putString("result_code_s", resultCode);
        }
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_OPERATION, bundle);
    }

    /**
     * The three optional strings are added only when non-null; name_s is always put.
     */
    public static void reportActionTriggerEvent(String event, String fromSource, String action, String trigger) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", event);
        if (fromSource != null) {
            bundle.putString("from_source_s", fromSource);
        }
        if (action != null) {
            bundle.putString("action_s", action);
        }
        if (trigger != null) {
            bundle.putString("trigger_s", trigger);
        }
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_OPERATION, bundle);
    }

    /**
     * Passes the string straight to CameraLogger.logEvent with no bundle, no keys and no interval
     * tracking.
     */
    public static void reportRaw(String value) {
        CameraLogger.logEvent(value);
    }
}
