/*
 * Opens a store or web URL in another app. openMarket and openGooglePlay ask StoreUtils whether
 * the Play Store is available, then either target its package or let the system choose a handler.
 * Every launch goes through openUrlWithPackage, which swallows start failures.
 */
package com.fennomex.camera.lite.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

import quanodor.StoreUtils;

public class MarketUtils {
    public static void openUrlWithPackage(Context context, String url, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }

        try {
            // FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context. If no app
            // handles the intent, the exception is caught and nothing opens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            //ignore
        }
    }

    public static void openMarket(Context context, String url) {
        try {
            boolean isAvailable = StoreUtils.isGooglePlayAvailable(context);
            openInStore(context, url, isAvailable);
        } catch (Exception e) {
            //ignore
        }
    }

    private static void openInStore(Context context, String url, boolean isPlayStore) {
        if (isPlayStore) {
            openInPlayStore(context, url);
        } else {
            openWithDefaultApp(context, url);
        }
    }

    public static void openGooglePlay(Context context, String pkgName) {
        // Locale.US keeps the formatted details-page URL independent of the device locale.
        String url = String.format(Locale.US, "https://play.google.com/store/apps/details?id=%s", pkgName);
        openInStore(context, url, StoreUtils.isGooglePlayAvailable(context));
    }

    private static void openInPlayStore(Context context, String url) {
        openUrlWithPackage(context, url, "com.android.vending");
    }

    private static void openWithDefaultApp(Context context, String url) {
        openUrlWithPackage(context, url, null);
    }
}
