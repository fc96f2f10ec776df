package com.fennomex.camera.account;

/**
 * Stand-in for the sign-in SDK's cloud-rights module (not served): present and enabled, so a
 * signed-in user's rights are fetched from the app's server.
 */
public final class AccountModule {
    private static final AccountModule INSTANCE = new AccountModule();

    private AccountModule() {
    }

    public static AccountModule get() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return true;
    }
}
