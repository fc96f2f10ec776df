/*
 * Gathers, in static state, what a user applied in one store session: sticker, asset and
 * status-text ids plus an item id, a page name and a source type. report() picks cutout, sticker
 * or status reporting from sourceType. It then joins a page-specific event prefix to each id and
 * logs the result through StoreConfig's statistics service. Callers set the fields, add ids, call
 * report(), then call reset() so the next session starts empty. Nothing here is synchronized.
 */
package com.fennomex.camera.lite.store;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreStatistics {

    /**
     * Duplicates are kept, so adding the same id twice logs it twice.
     */
    private static List<String> stickerIds    = new ArrayList<>();
    private static List<String> assetIds      = new ArrayList<>();
    private static List<String> statusTextIds = new ArrayList<>();
    private static String       itemId;
    private static String       bgId;
    private static String       pageName;
    /**
     * 0 is cutout, 1 sticker, 2 status and -1 none. Before the first reset() it holds Java's
     * default 0, so report() with a page name set takes the cutout path.
     */
    private static int          sourceType;

    public static void setSourceType(int sourceType) {
        StoreStatistics.sourceType = sourceType;

    }

    /**
     * Null or empty ids are dropped, as in the other add methods.
     */
    public static void addStickerId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        stickerIds.add(id);
    }

    public static void addAssetId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        assetIds.add(id);
    }

    public static void addStatusTextId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        statusTextIds.add(id);
    }

    public static void setItemId(String itemId) {
        StoreStatistics.itemId = itemId;
    }

    public static void setPageName(String pageName) {
        StoreStatistics.pageName = pageName;
    }

    public static void removeStickerId(String id) {
        removeId(id, stickerIds);
    }

    public static void removeAssetId(String id) {
        removeId(id, assetIds);
    }

    public static void removeStatusTextId(String id) {
        removeId(id, statusTextIds);
    }

    /**
     * Removes only the first match, so [a, b, a] minus a leaves [b, a]. Empty ids and ids not in
     * the list change nothing.
     */
    private static void removeId(String id, List<String> list) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i))) {
                list.remove(i);
                return;
            }
        }
    }

    /**
     * Example: pageName "edit_page", itemId "42" and stickerIds ["s1"] log
     * SC_USE_CUTOUT_FROM_EDIT_42, then SC_USE_STICKER_FROM_EDIT_CUTOUT_s1, followed by any text
     * and asset events.
     */
    private static void reportCutout() {
        String cutPrefix = "";
        String stickerPrefix = "";
        String textPrefix = "";
        String assetPrefix = "";

        switch (pageName) {
            case "edit_page":
                cutPrefix = "SC_USE_CUTOUT_FROM_EDIT_";
                stickerPrefix = "SC_USE_STICKER_FROM_EDIT_CUTOUT_";
                textPrefix = "SC_USE_STATUS_TEXT_FROM_EDIT_CUTOUT_";
                assetPrefix = "SC_USE_ASSET_FROM_EDIT_";
                break;
            case "cutout_btn":
                cutPrefix = "SC_USE_CUTOUT_FROM_CUTOUT_";
                stickerPrefix = "SC_USE_STICKER_FROM_CUTOUT_";
                textPrefix = "SC_USE_STATUS_TEXT_FROM_CUTOUT_";
                assetPrefix = "SC_USE_ASSET_FROM_CUTOUT_";
                break;
            case "store_asset_download_dialog":
            case "store_asset_detail_page":
            case "store_list_page":
                cutPrefix = "SC_USE_CUTOUT_FROM_STORE_";
                stickerPrefix = "SC_USE_STICKER_FROM_CUTOUT_";
                textPrefix = "SC_USE_STATUS_TEXT_FROM_CUTOUT_";
                assetPrefix = "";
                break;
            default:
                // An unrecognized page logs nothing at all, not even the item event.
                return;
        }
        
        StoreConfig.getStatistics().logEvent(cutPrefix + itemId);

        for (String id : stickerIds) {
            StoreConfig.getStatistics().logEvent(stickerPrefix + id);
        }

        for (String id : statusTextIds) {
            StoreConfig.getStatistics().logEvent(textPrefix + id);
        }

        for (String id : assetIds) {
            StoreConfig.getStatistics().logEvent(assetPrefix + id);
        }
    }

    /**
     * Logs one event per sticker id; page names outside the listed cases log nothing.
     */
    private static void reportSticker() {
        String stickerPrefix = "";
        switch (pageName) {
            case "edit_page":
                stickerPrefix = "SC_USE_STICKER_FROM_EDIT_";
                break;
            case "sticker_btn":
                stickerPrefix = "SC_USE_STICKER_FROM_STICKER_";
                break;
            case "store_asset_download_dialog":
            case "store_asset_detail_page":
            case "store_list_page":
                stickerPrefix = "SC_USE_STICKER_FROM_STORE_";
                break;
            default:
                return;
        }

        for (String id : stickerIds) {
            StoreConfig.getStatistics().logEvent(stickerPrefix + id);
        }
    }

    private static void reportStatus() {
        String textPrefix = "";

        switch (pageName) {
            case "edit_page":
                textPrefix = "SC_USE_STATUS_TEXT_FROM_EDIT_";
                break;
            case "status_btn":
                textPrefix = "SC_USE_STATUS_TEXT_FROM_STATUS_";
                break;
            case "store_asset_download_dialog":
            case "store_asset_detail_page":
            case "store_list_page":
                // Store pages also log one background event before the text events.
                StoreConfig.getStatistics().logEvent("SC_USE_STATUS_BG_" + bgId);
                textPrefix = "SC_USE_STATUS_TEXT_FROM_STATUS_";
                break;
            default:
                return;
        }
        for (String id : statusTextIds) {
            StoreConfig.getStatistics().logEvent(textPrefix + id);
        }
    }

    public static void report() {
        // This guard is required: a switch on a null String throws NullPointerException in
        // reportCutout and the other report methods.
        if (pageName == null || sourceType == -1) {
            return;
        }
        // Any other sourceType value logs nothing.
        switch (sourceType) {
            case 0:
                reportCutout();
                break;
            case 1:
                reportSticker();
                break;
            case 2:
                reportStatus();
                break;
            default:
                break;
        }
    }

    /**
     * report() clears nothing, so skipping this before the next session would log the earlier ids
     * again.
     */
    public static void reset() {
        stickerIds.clear();
        assetIds.clear();
        statusTextIds.clear();
        itemId = null;
        bgId = null;
        pageName = null;
        sourceType = -1;
    }
}
