package org.n.account.core.data;

import android.content.Context;

/**
 * Stand-in for the sign-in SDK's account-state callback (the SDK is not served). There is no
 * sign-in service, so a registered callback is never told of a login or logout.
 */
public abstract class AccountStateCallback {
    public static void register(Context context, AccountStateCallback callback) {
    }

    protected void onLogin() {
    }

    protected void onLogout() {
    }
}
