/*
 * Builds analytics bundles from named event fields and sends them through CameraLogger.logBundle
 * under one of two ids. The recordDetailed path puts each non-empty string and non-zero long under
 * a key ending in _s or _l. recordEvent then adds name_s, from_source_s and an interval_l measured
 * since the same name's last send, and sends the bundle as XAL_SHOW. The reportCategory family
 * builds its bundle directly, skips the timing map and sends XAL_CLICK. The other public methods
 * only reorder or null out arguments before calling one of these.
 */
package com.fennomex.camera.lite.statistics;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

public class EventReporter {
    /**
     * Last send time in milliseconds per event name, read and replaced by recordEvent; entries are
     * never removed, so it holds one per distinct name.
     */
    private static final HashMap<String, Long> sLastCallTime = new HashMap<>();

    /**
     * Takes the bundle built by recordDetailed; name_s is put even when eventName is null, and
     * only a null fromSource is skipped.
     */
    private static void recordEvent(String eventName, String fromSource, Bundle bundle) {
        bundle.putString("name_s", eventName);
        if (fromSource != null) {
            bundle.putString("from_source_s", fromSource);
        }
        // Example: the first call for "x" at 1000 ms puts interval_l 0; a second at 1500 ms puts
        // 500. This put replaces any interval_l recordDetailed set, so a caller's interval
        // survives only with a null eventName.
        if (eventName != null) {
            Long lastTime = sLastCallTime.get(eventName);
            long now = System.currentTimeMillis();
            if (lastTime != null) {
                long interval = now - lastTime;
                bundle.putLong("interval_l", interval);
            } else {
                bundle.putLong("interval_l", 0L);
            }
            sLastCallTime.put(eventName, now);
        }

        // Every recordDetailed caller ends here, so all of them go out as XAL_SHOW.
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_SHOW, bundle);
    }

    /**
     * style lands in style_s, and nothing is passed for text or type.
     */
    public static void logStyled(String eventName, String fromSource, String style) {
        logTypedText(eventName, fromSource, style, null, null);
    }
    /**
     * Same path as logStyled, so the two produce identical bundles.
     */
    public static void logStyledAlt(String eventName, String fromSource, String style) {
        logTypedText(eventName, fromSource, style, null, null);
    }

    /**
     * style goes to style_s, container to container_s and text to text_s.
     */
    public static void logStyledText(String eventName, String style, String container, String text) {
        // fromSource is null, so there is no from_source_s; zero duration and interval mean
        // neither is put before recordEvent.
        recordDetailed(eventName, null, style, container, null, text,
                null, null, 0, 0);
    }

    /** A click on a named element of a page, sent as logStyledText sends it. */
    public static void logClick(String eventName, String style, String container, String text) {
        // Ends in recordEvent like logShow, so a click here is sent as XAL_SHOW with interval_l.
        logStyledText(eventName, style, container, text);
    }

    /** A named element of a page shown, sent as logStyledText sends it. */
    public static void logShow(String eventName, String style, String container, String text) {
        logStyledText(eventName, style, container, text);
    }

    /**
     * Strings are put only when TextUtils.isEmpty is false and longs only when non-zero, so a
     * caller leaves a field out by passing null, an empty string or 0.
     */
    public static void recordDetailed(String eventName, String fromSource, String style, String container, String flag, String text, String type, String animation, long duration, long interval) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(style)) {
            bundle.putString("style_s", style);
        }
        if (!TextUtils.isEmpty(container)) {
            bundle.putString("container_s", container);
        }
        if (!TextUtils.isEmpty(flag)) {
            bundle.putString("flag_s", flag);
        }
        if (!TextUtils.isEmpty(text)) {
            bundle.putString("text_s", text);
        }
        if (!TextUtils.isEmpty(type)) {
            bundle.putString("type_s", type);
        }
        if (!TextUtils.isEmpty(animation)) {
            bundle.putString("animation_s", animation);
        }
        // Only zero is skipped; a negative duration is still put.
        if (duration != 0) {
            bundle.putLong("duration_l", duration);
        }

        if (interval != 0) {
            bundle.putLong("interval_l", interval);
        }

        recordEvent(eventName, fromSource, bundle);
    }

    /**
     * style goes to style_s, text to text_s and type to type_s.
     */
    public static void logTypedText(String eventName, String fromSource, String style,
                                    String text, String type) {
        recordDetailed(eventName, fromSource, style, null, null, text,
                type, null, 0, 0);
    }

    /**
     * By reportCategory's parameter order, category lands in style_s and style in container_s;
     * category_s stays unset.
     */
    public static void logCategoryText(String eventName, String category, String style, String text) {
        reportCategory(eventName, null, category, null, style, text, null);
    }

    public static void logCategoryContainer(String eventName, String category, String container) {
        // Here too category becomes style_s and container becomes container_s, with no
        // from_source_s.
        reportCategory(eventName, null, category, null, container, null, null);
    }

    /**
     * The bundle is sent as XAL_CLICK, unlike recordEvent, and carries no interval_l.
     */
    public static void reportCategory(String eventName, String fromSource, String style, String category,
                                      String container, String text, String type) {
        // Built afresh without sLastCallTime, so repeated calls never add interval_l.
        Bundle bundle = new Bundle();
        bundle.putString("name_s", eventName);
        // Unlike recordEvent, an empty fromSource is skipped as well as a null one.
        if (!TextUtils.isEmpty(fromSource)) {
            bundle.putString("from_source_s", fromSource);
        }

        if (!TextUtils.isEmpty(style)) {
            bundle.putString("style_s", style);
        }
        if (!TextUtils.isEmpty(category)) {
            bundle.putString("category_s", category);
        }
        if (!TextUtils.isEmpty(container)) {
            bundle.putString("container_s", container);
        }

        if (!TextUtils.isEmpty(text)) {
            bundle.putString("text_s", text);
        }
        if (!TextUtils.isEmpty(type)) {
            bundle.putString("type_s", type);
        }
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_CLICK, bundle);
    }

    public static void reportCategoryAnimation(String eventName,String fromSource,String style,String category,String container,String text,String type,String animation){
        // Position is passed as null, so the bundle matches reportCategoryPosition without
        // position_s.
        reportCategoryPosition(eventName,fromSource,style,category,container,text,type,animation,null);
    }



    /**
     * Same keys as reportCategory plus animation_s and position_s, each put only when non-empty,
     * sent as XAL_CLICK.
     */
    public static void reportCategoryPosition(String eventName,String fromSource,String style,String category,String container,String text,String type,String animation,String position){
        Bundle bundle = new Bundle();
        bundle.putString("name_s", eventName);
        if (!TextUtils.isEmpty(fromSource)) {
            bundle.putString("from_source_s", fromSource);
        }
        if (!TextUtils.isEmpty(style)) {
            bundle.putString("style_s", style);
        }
        if (!TextUtils.isEmpty(category)) {
            bundle.putString("category_s", category);
        }
        if (!TextUtils.isEmpty(container)) {
            bundle.putString("container_s", container);
        }
        if (!TextUtils.isEmpty(text)) {
            bundle.putString("text_s", text);
        }
        if (!TextUtils.isEmpty(type)) {
            bundle.putString("type_s", type);
        }
        if (!TextUtils.isEmpty(animation)) {
            bundle.putString("animation_s", animation);
        }
        if (!TextUtils.isEmpty(position)) {
            bundle.putString("position_s", position);
        }
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_CLICK, bundle);
    }

    /**
     * Same as reportCategoryPosition with flag_s as well; with a null flag the two send the same
     * bundle.
     */
    public static void reportCategoryFlag(String eventName,String fromSource,String style,String category,String container,String text,String type,String animation,String position,String flag){
        Bundle bundle = new Bundle();
        bundle.putString("name_s", eventName);
        if (!TextUtils.isEmpty(fromSource)) {
            bundle.putString("from_source_s", fromSource);
        }
        if (!TextUtils.isEmpty(style)) {
            bundle.putString("style_s", style);
        }
        if (!TextUtils.isEmpty(category)) {
            bundle.putString("category_s", category);
        }
        if (!TextUtils.isEmpty(container)) {
            bundle.putString("container_s", container);
        }
        if (!TextUtils.isEmpty(text)) {
            bundle.putString("text_s", text);
        }
        if (!TextUtils.isEmpty(type)) {
            bundle.putString("type_s", type);
        }
        if (!TextUtils.isEmpty(animation)) {
            bundle.putString("animation_s", animation);
        }
        if (!TextUtils.isEmpty(position)) {
            bundle.putString("position_s", position);
        }
        if (!TextUtils.isEmpty(flag)) {
            bundle.putString("flag_s", flag);
        }
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_CLICK, bundle);
    }

    /**
     * category fills category_s and type fills type_s.
     */
    public static void reportCategoryId(String eventName, String category, String type, String id, String flag) {
        // Only name_s, category_s, type_s, id_s and flag_s can appear; there are no source, style
        // or container keys.
        Bundle bundle = new Bundle();
        bundle.putString("name_s", eventName);
        if (!TextUtils.isEmpty(category)) {
            bundle.putString("category_s", category);
        }
        if (!TextUtils.isEmpty(type)) {
            bundle.putString("type_s", type);
        }
        if (!TextUtils.isEmpty(id)) {
            bundle.putString("id_s", id);
        }
        if (!TextUtils.isEmpty(flag)) {
            bundle.putString("flag_s", flag);
        }
        CameraLogger.logBundle(StatisticsConstants.Events.XAL_CLICK, bundle);
    }

    /**
     * category fills category_s; style_s is never set on this path.
     */
    public static void reportSourceCategory(String eventName, String fromSource, String category, String container,
                                            String text, String type) {
        reportCategory(eventName, fromSource, null, category, container, text, type);
    }

    public static void reportSourceContainer(String eventName, String fromSource, String container) {
        // Sends only name_s, plus from_source_s and container_s when non-empty, as XAL_CLICK.
        reportSourceCategory(eventName, fromSource, null, container, null, null);
    }

    /** A shown event with every detail field, as recordDetailed sends it. */
    public static void logShowEvent(String eventName, String fromSource, String style, String container, String flag,
                                    String text, String type, String animation, long duration, long interval) {
        recordDetailed(eventName, fromSource, style, container, flag, text, type, animation, duration, interval);
    }

    /** A click event with the detail fields, without duration or interval. */
    public static void logClickEvent(String eventName, String fromSource, String style, String container, String flag,
                                     String text, String type, String animation) {
        // Passing 0 for both longs leaves duration_l out; interval_l still comes from recordEvent.
        recordDetailed(eventName, fromSource, style, container, flag, text, type, animation, 0, 0);
    }

    /** The square module's six-value event (SquareModuleInit's analytics callback), as recordDetailed sends it. */
    public static void logSix(String eventName, String fromSource, String style, String container, String flag, String text) {
        // type and animation go as null, so type_s and animation_s never appear.
        recordDetailed(eventName, fromSource, style, container, flag, text, null, null, 0, 0);
    }

    /** The square module's five-value event: no position. */
    public static void logFive(String eventName, String fromSource, String style, String container, String text) {
        // flag is passed as null, so flag_s never appears on this path.
        recordDetailed(eventName, fromSource, style, container, null, text, null, null, 0, 0);
    }
}
