package org.n.account.ui.view;

import android.app.Activity;

/**
 * Stand-in for the sign-in SDK's phone login screen (the SDK is not served). It is only named as
 * an Intent target; there is no phone sign-in, so it answers nothing but RESULT_CANCELED.
 */
public class PhoneRegisterActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }
}
