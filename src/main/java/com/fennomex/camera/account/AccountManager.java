/*
 * Keeps one process-wide AccountListener and, on registration, subscribes to account login and
 * logout changes. Each change becomes a bundle recording the from and to states, sent to that
 * listener under one shared event id. AccountLogger fetches the same listener through getListener,
 * so both classes report through whatever register last stored.
 */
package com.fennomex.camera.account;

import android.content.Context;
import android.os.Bundle;

import org.n.account.core.data.AccountStateCallback;

public class AccountManager {

    private static AccountListener listener = null;

    public static void register(final Context context, final AccountListener accountListener) {
        AccountStateCallback.register(context, new AccountStateCallback() {
            @Override
            protected void onLogin() {
                super.onLogin();
                if (listener == null) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("name_s", "account_login");
                bundle.putString("from_state_s", "not_login");
                bundle.putString("to_state_s", "login");
                listener.onEvent(67248245, bundle);
            }

            @Override
            protected void onLogout() {
                super.onLogout();
                // Clearing user info comes before the null check, so it runs on every logout even
                // when no listener is set.
                AccountManager2.INSTANCE.clearUserInfo();

                if (listener == null) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("name_s", "account_login");
                bundle.putString("from_state_s", "login");
                bundle.putString("to_state_s", "not_login");
                listener.onEvent(67248245, bundle);
            }
        });

        // Stored only after the callback is registered; a state change delivered before this line
        // finds the field null and is skipped.
        listener = accountListener;
    }

    public static AccountListener getListener() {
        return listener;
    }

    public interface AccountListener {

        boolean isEnabled();

        void onEvent(int eventId, Bundle bundle);

    }
}
