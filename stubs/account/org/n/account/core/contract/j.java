package org.n.account.core.contract;

import android.app.Activity;
import android.content.Intent;

import quanodor.LoginException;

/**
 * Stand-in for the sign-in SDK's login manager (the SDK is not served). There is no sign-in
 * service here, so no manager can be made: {@link a#a} always throws.
 */
public interface j {
    /** Starts the login from this activity. */
    void b(Activity activity);

    /** Resumes a pending login. */
    void a();

    void a(int requestCode, int resultCode, Intent data);

    void a(int requestCode, String[] permissions, int[] grantResults);

    /** Releases the manager. */
    void b();

    final class a {
        private a() {
        }

        public static j a(Activity activity, int loginType) throws LoginException {
            throw new LoginException("sign-in is not available");
        }
    }
}
