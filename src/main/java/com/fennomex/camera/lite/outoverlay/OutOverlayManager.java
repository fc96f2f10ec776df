package com.fennomex.camera.lite.outoverlay;

import android.content.Context;
import android.content.Intent;

import com.belsaren.quanodor.free.CameraApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import defPackage.OverlayActivity;
import defPackage.SettingsStore;
import quanodor.AppContext;
import quanodor.SpHelper;

/**
 * The overlay card shown when the user unlocks the screen (ScreenStateReceiver). The cards come
 * from the settings file out_overlay.json: a list of {title, content, img_url, deep_link,
 * show_time "HH:mm-HH:mm", show_date "1,3,7" (days since install; blank for every day),
 * with_notification}. The first card due now that was not shown on this day opens OverlayActivity.
 */
public class OutOverlayManager {

    public static final OutOverlayManager instance = new OutOverlayManager();

    private static final String PREFS = "overlay";

    public void show() {
        Context context = CameraApp.getContext();
        int installDay = installDay();
        for (OverlayInfo info : load()) {
            if (!showsOnDay(info, installDay) || shownOnDay(info, installDay) || !info.isWithinShowTime()) {
                continue;
            }
            Intent intent = new Intent(context, OverlayActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key_overlay", info);
            intent.putExtra("key_show_on_install_day", String.valueOf(installDay));
            context.startActivity(intent);
            return;
        }
    }

    /** The card showed (OverlayActivity): it is not shown again on this install day. */
    public static void recordShow(OverlayInfo info) {
        SpHelper.putInt(PREFS, CameraApp.getContext(), "shown_day_" + info.getTitle(), installDay());
    }

    private static boolean shownOnDay(OverlayInfo info, int installDay) {
        return SpHelper.getInt(PREFS, CameraApp.getContext(), "shown_day_" + info.getTitle(), -1) == installDay;
    }

    private static boolean showsOnDay(OverlayInfo info, int installDay) {
        String days = info.getShowDate();
        if (days == null || days.trim().isEmpty()) return true;
        for (String day : days.split(",")) {
            if (day.trim().equals(String.valueOf(installDay))) return true;
        }
        return false;
    }

    /** Days since the app was installed: 1 on the install day. */
    private static int installDay() {
        long installed = Long.parseLong(AppContext.getActivateTime());
        return (int) ((System.currentTimeMillis() - installed) / 86_400_000L) + 1;
    }

    private static List<OverlayInfo> load() {
        List<OverlayInfo> list = new ArrayList<>();
        try (InputStream in = SettingsStore.openAssetStream("out_overlay.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONArray items = new JSONArray(scanner.hasNext() ? scanner.next() : "[]");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                list.add(new OverlayInfo(item.optString("title"), item.optString("content"),
                        item.optString("img_url"), item.optString("deep_link"),
                        item.optString("show_time"), item.optString("show_date"),
                        item.optBoolean("with_notification")));
            }
        } catch (Exception ignored) {
            // no settings file, or a broken one: no card
        }
        return list;
    }
}
