/*
 * Shows a login screen as an activity and reports the outcome to the caller through result codes:
 * 1001 when an account is already present or a login completes, and 1002 otherwise. onCreate sets
 * 1002 at the start, so closing, pressing back or a failed login all leave that result. Only the
 * success callback a(userInfo) replaces it with 1001 before finishing. The fb_login_layout button
 * builds a loginManager and registers this activity with it; later lifecycle, activity-result and
 * permission events are passed on to that manager. The phone path opens PhoneRegisterActivity
 * under request 101 and, on RESULT_OK, sends the current account into the same success callback.
 */
package defPackage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.fennomex.camera.account.AccountLogger;
import com.fennomex.camera.account.AccountManager2;
import com.fennomex.camera.account.R;
import com.fennomex.camera.account.UserRightsManager;
import com.fennomex.camera.lite.statistics.StatisticsEvents;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.lite.utils.ToastUtils2;

import org.n.account.ui.view.PhoneRegisterActivity;

import quanodor.ConnectivityWatcher;
import quanodor.DialogUtils;
import quanodor.LoadingDialog;
import quanodor.LoginException;
import quanodor.RemoteConfig;
import quanodor.ScreenUtils;
import quanodor.AccountUtils;

/**
 * One instance takes clicks, the callbacks of g (the c, d, a and b overrides below) and
 * ConnectivityWatcher events, so all of them share formSource, extraType and the loading dialog.
 */
public class LoginDialogActivity extends AppCompatActivity implements View.OnClickListener,
        org.n.account.core.contract.g, ConnectivityWatcher.ConnectivityListener {

    /**
     * Null until the first fb_login_layout tap; every call that passes events on checks it, so
     * lifecycle events before that tap do nothing here.
     */
    private org.n.account.core.contract.j loginManager;
    /**
     * Created lazily by showLoading and reset to null by dismissLoading, so the next showLoading
     * builds a fresh dialog.
     */
    private LoadingDialog loadingDialog;
    private ConnectivityWatcher networkWatcher;
    /**
     * Read from the launch intent in onCreate and attached to every log event as the entry point;
     * null when the caller passed none.
     */
    private String formSource;
    private String extraType;

    /**
     * Both animation resources are 0, so the screen opens and closes with no transition; the
     * caller receives 1001 or 1002 in onActivityResult under requestCode.
     */
    public static void start(Activity activity, int requestCode, String formSource) {
        Intent intent = new Intent(activity, LoginDialogActivity.class);
        intent.putExtra("form_source", formSource);
        activity.startActivityForResult(intent, requestCode, ActivityOptionsCompat.makeCustomAnimation(activity, 0, 0).toBundle());
    }

    /**
     * Same as start, but also passes disallowType as extra_type, which is only forwarded to the
     * login_show and login_click statistics events.
     */
    public static void startWithType(Activity activity, int requestCode, String formSource, String disallowType) {
        Intent intent = new Intent(activity, LoginDialogActivity.class);
        intent.putExtra("form_source", formSource);
        intent.putExtra("extra_type", disallowType);
        activity.startActivityForResult(intent, requestCode, ActivityOptionsCompat.makeCustomAnimation(activity, 0, 0).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.square_dialog_account_login_layout);
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        bindViews();
        // Already logged in: reports 1001 and finishes at once. finish() only schedules the close,
        // so the rest of onCreate still runs.
        if (AccountUtils.isLoggedIn(this)) {
            setResult(1001);
            finish();
        } else {
            // Default result, so any exit that does not reach the success callback tells the
            // caller no login happened.
            setResult(1002);
        }
        Intent intent = getIntent();
        if (intent != null) {
            formSource = intent.getStringExtra("form_source");
            extraType = intent.getStringExtra("extra_type");
        }
        // Watching starts here, restarts in onResume and stops in onStop, so home presses are only
        // reported while the screen is visible.
        networkWatcher = new ConnectivityWatcher(getApplicationContext());
        networkWatcher.setListener(this);
        networkWatcher.startWatch();
        AccountLogger.logLogin("dialog", formSource);
        StatisticsEvents.trackTypedEvent("login_show", formSource, extraType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passed to the login manager each time the activity returns to the foreground, but only
        // once a login has been started.
        if (loginManager != null) {
            loginManager.a();

        }
        if (networkWatcher != null) {
            networkWatcher.startWatch();
        }
    }

    private void bindViews() {
        findViewById(R.id.fb_login_layout).setOnClickListener(this);
        findViewById(R.id.login_close_btn).setOnClickListener(this);
        View phoneLoginLayout = findViewById(R.id.phone_login_layout);
        // Phone login is shown only when RemoteConfig enables it; the click listener is set either
        // way.
        phoneLoginLayout.setVisibility(RemoteConfig.isPhoneLoginEnabled() ? View.VISIBLE : View.GONE);
        phoneLoginLayout.setOnClickListener(this);
        setupAgreementText();
    }

    /**
     * Formats the agreement template with the two link labels, then finds each label in the result
     * and turns it into a grey underlined link. If a label is missing, indexOf gives -1 and
     * setSpan throws; the catch skips any span not yet set, and the text is still shown.
     */
    private void setupAgreementText() {
        TextView agreementTextView = (TextView) findViewById(R.id.user_agreement);
        String ugcAgreement = getResources().getString(R.string.ugc_dialog_des_two);
        String privacyPolicy = getResources().getString(R.string.privacy_policy);
        String agreementText = String.format(getResources().getString(R.string.square_ugc_upload_pravicy_and_agreement),
                ugcAgreement, privacyPolicy);
        SpannableStringBuilder builder = new SpannableStringBuilder(agreementText);
        try {
            int ugcIndex = agreementText.indexOf(ugcAgreement);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // 0xff999999 is opaque grey in ARGB.
                    ds.setColor(0xff999999);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    ScreenUtils.openUserAgreement(LoginDialogActivity.this);
                    AccountLogger.logLoginWithCategory("dialog", "agreement", formSource);
                }
            }, ugcIndex, ugcIndex + ugcAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int privacyIndex = agreementText.indexOf(privacyPolicy);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xff999999);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    ScreenUtils.openPrivacyPolicy(LoginDialogActivity.this);
                    AccountLogger.logLoginWithCategory("dialog", "privacy", formSource);
                }
            }, privacyIndex, privacyIndex + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {

        }
        agreementTextView.setText(builder);
        // The transparent highlight removes the press colour on the links, and LinkMovementMethod
        // is what sends taps to the ClickableSpan onClick methods.
        agreementTextView.setHighlightColor(0x00000000);
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each branch first checks ClickUtils.isClickAllowed, so quick repeated taps are dropped
     * before any login, close or navigation starts.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fb_login_layout) {
            if (!ClickUtils.isClickAllowed()) {
                return;
            }
            startFacebookLogin();
            AccountLogger.logLoginWithCategory("dialog", "facebook", formSource);
        } else if (id == R.id.login_close_btn) {
            if (!ClickUtils.isClickAllowed()) {
                return;
            }
            finish();
            AccountLogger.logLoginWithCategory("dialog", "close", formSource);
        } else if (id == R.id.phone_login_layout) {
            if (!ClickUtils.isClickAllowed()) {
                return;
            }
            Intent phoneIntent = new Intent(this, PhoneRegisterActivity.class);
            // Request 101 is matched in onActivityResult, where RESULT_OK counts as a completed
            // login.
            startActivityForResult(phoneIntent, 101);
            AccountLogger.logLoginWithCategory("dialog", "phone", formSource);
        }
    }

    @Override
    public void onBackPressed() {
        // super closes the screen with the 1002 set in onCreate; the back event is logged only
        // when no loading dialog is showing.
        super.onBackPressed();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        AccountLogger.logLoginWithCategory("dialog", "back", formSource);
    }

    /**
     * Drops any earlier manager and builds a new one with type 3. A LoginException leaves it null,
     * and the tap then does nothing more. b(this) registers this activity for the callbacks below.
     */
    public void startFacebookLogin() {
        loginManager = null;
        try {
            loginManager = org.n.account.core.contract.j.a.a(this, 3);
        } catch (LoginException e) {

        }
        if (null != loginManager) {
            loginManager.b(this);
        }
    }

    @Override
    public void c() {

    }

    @Override
    public void d() {

    }

    @Override
    public void a(int progress) {

    }

    /**
     * Shows the loading dialog labelled with the button text; it stays until one of the a
     * callbacks dismisses it.
     */
    @Override
    public void b(int oType) {
        showLoading(this, getString(R.string.square_login_dialog_fb_btn));
    }

    @Override
    public void a(org.n.account.core.model.a userInfo) {
        // A null account shows a failure toast, dismisses the loading dialog and leaves the 1002
        // result as it is.
        if (null == userInfo) {
            ToastUtils2.showText(getApplicationContext(), getString(R.string.register_fail));
            dismissLoading();
            return;
        }
        // Success: log login_click as "success", hide the loading dialog, clear cached user info,
        // sync rights, then replace 1002 with 1001 and close.
        StatisticsEvents.trackPositionChange("login_click", formSource,
                (String) null, extraType,
                (String) null, (String) null, (String) null,
                (String) null, (String) null, (String) null,
                (String) null, (String) null,
                (String) null, "success");
        dismissLoading();
        AccountManager2.INSTANCE.clearUserInfo();
        UserRightsManager.syncRights();
        setResult(1001);
        finish();
    }

    @Override
    public void a(int err, String errMsg) {
        // A failure keeps the 1002 result and leaves the screen open, so the user can try another
        // method.
        ToastUtils2.showText(getApplicationContext(), getString(R.string.register_fail));
        dismissLoading();
        StatisticsEvents.trackPositionChange("login_click", formSource,
                (String) null, extraType,
                (String) null, (String) null, (String) null,
                (String) null, (String) null, (String) null,
                (String) null, (String) null,
                (String) null, "fail");
    }

    @Override
    public void onHomePressed() {
        // Called by the ConnectivityWatcher listener; it only logs, and the screen stays open.
        AccountLogger.logLoginWithCategory("dialog", "home", formSource);
    }

    @Override
    public void onRecentAppsPressed() {

    }

    public void dismissLoading() {
        // When no dialog was shown, loadingDialog is null here. Clearing the field makes the next
        // showLoading create a new dialog.
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = null;
    }

    protected void showLoading(Activity activity, String text) {
        // An open dialog is reused, and only its message changes.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.setMessage(text);
        DialogUtils.showDialog(loadingDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the login manager when one exists. After that, request 101 from the
        // phone screen is handled by passing the current account to a(userInfo), which treats null
        // as a failure.
        if (loginManager != null) {
            loginManager.a(requestCode, resultCode, data);
        }
        if (requestCode == 101 && resultCode == RESULT_OK) {
            a(AccountUtils.getCurrentAccount(this));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (loginManager != null) {
            loginManager.a(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // finish is overridden so every close, including those from callbacks, runs with no exit
        // animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (networkWatcher != null) {
            // Paused until onResume starts it again.
            networkWatcher.stopWatch();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginManager != null) {
            // Releases the manager and detaches the watcher listener, so no further watcher events
            // reach this activity.
            loginManager.b();
        }
        if (networkWatcher != null) {
            networkWatcher.setListener(null);
            networkWatcher = null;
        }
    }
}
