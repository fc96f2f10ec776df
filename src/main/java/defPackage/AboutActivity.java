/*
 * Shows an about screen whose three underlined text links each open a web page. onCreate binds the
 * text views, attaches listeners, writes a fixed version string and underlines the link texts.
 * Each tap goes from a private handler to an open method. That method stops when ClickUtils
 * rejects the click. Otherwise it builds an ACTION_VIEW intent and starts it only if some activity
 * resolves it, else it shows a no-browser toast.
 */
package defPackage;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellevan.edit.R;

import com.fennomex.camera.base.BaseActivity;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.lite.utils.ToastUtils2;

public class AboutActivity extends BaseActivity {
    TextView versionText;
    TextView privacyPolicyText;
    TextView termsText;
    TextView accountPrivacyText;
    TextView appNameText;

    /**
     * resolveActivity is checked first because startActivity throws ActivityNotFoundException when
     * no installed app handles the intent; the no_browser toast is the fallback.
     */
    void openPrivacyPolicy() {
        if (!ClickUtils.isClickable()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 隐私政策
        intent.setData(Uri.parse("http://privacy.example/policy/app/ALL/zh_cn/1934/privacy.html"));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ToastUtils2.show(this, R.string.no_browser);
        }
    }

    /**
     * Uses the same ClickUtils gate, resolve check and toast fallback as openPrivacyPolicy, for
     * the account privacy link.
     */
    void openAccountPrivacy() {
        if (!ClickUtils.isClickable()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(""));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ToastUtils2.show(this, R.string.no_browser);
        }
    }

    /**
     * Reached only through onTermsClick; the ClickUtils gate sits in openTermsOfService, so it
     * still applies here.
     */
    void onTermsLinkClick() {
        openTermsOfService();
    }

    void openTermsOfService() {
        if (!ClickUtils.isClickable()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 用户服务协议
        intent.setData(Uri.parse("http://privacy.example/policy/app/ALL/zh_cn/1935/user_privacy.html"));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ToastUtils2.show(this, R.string.no_browser);
        }
    }

    @Override
    public int getLayoutId() {
        return com.ptu.photoeditor.R.layout.activity_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bindViews must run first, because setLinkListeners and the setText and paint calls below
        // dereference the fields it assigns and would throw NullPointerException otherwise.
        bindViews();
        setLinkListeners();
        versionText.setText("1.0.4.1010");
        // setFlags assigns the whole flag set rather than adding to it, so underline ends up as
        // the only paint flag on each of these three views.
        privacyPolicyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        accountPrivacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void bindViews() {
        versionText = findViewById(com.ptu.photoeditor.R.id.version);
        privacyPolicyText = findViewById(com.ptu.photoeditor.R.id.tv_privacy_policy);
        termsText = findViewById(com.ptu.photoeditor.R.id.tv_terms_of_service);
        accountPrivacyText = findViewById(com.ptu.photoeditor.R.id.tv_account_privacy_policy);
        appNameText = findViewById(com.ptu.photoeditor.R.id.appname);
    }

    private void onPrivacyClick(View v) {
        openPrivacyPolicy();
    }

    /**
     * Each lambda ignores the View it receives and forwards to a handler; versionText and
     * appNameText get no listener.
     */
    private void setLinkListeners() {
        privacyPolicyText.setOnClickListener(v -> onPrivacyClick(v));
        accountPrivacyText.setOnClickListener(v -> onAccountPrivacyClick(v));
        termsText.setOnClickListener(v -> onTermsClick(v));
    }

    private void onAccountPrivacyClick(View v) {
        openAccountPrivacy();
    }

    private void onTermsClick(View v) {
        onTermsLinkClick();
    }
}
