/*
 * Builds account-login analytics bundles and hands them, with a fixed event id, to the listener
 * that AccountManager holds; with no listener the event is dropped.
 */
package com.fennomex.camera.account;

import android.os.Bundle;

public class AccountLogger {

    public static void logLogin(String styleType, String fromSource) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "account_login");
        bundle.putString("from_source_s", fromSource);
        bundle.putString("style_s", styleType);
        logEvent(67240565, bundle);
    }

    public static void logLoginWithCategory(String styleType, String category, String fromSource) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "account_login");
        bundle.putString("from_source_s", fromSource);
        bundle.putString("style_s", styleType);
        bundle.putString("category_s", category);
        // Same as logLogin plus a category entry, sent under a different event id.
        logEvent(67262581, bundle);
    }

    /**
     * Reads the listener on every call, so events logged before AccountManager.register stores one
     * are discarded, not queued.
     */
    public static void logEvent(int eventId, Bundle bundle) {
        AccountManager.AccountListener accountListener = AccountManager.getListener();
        if (accountListener != null) {
            accountListener.onEvent(eventId, bundle);
        }
    }
}
