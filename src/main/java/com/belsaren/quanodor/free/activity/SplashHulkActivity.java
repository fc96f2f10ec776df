/*
 * Runs the launch screen: it either shows an inline privacy dialog or goes straight to the ad
 * decision, then ends up in MainActivity. When the splash ad is enabled, loadSplashAd posts
 * timeout message 257 and starts the load; failure, skip, finish or a timeout before loading all
 * lead to goToMain. The lifecycle and ad callbacks share adLoaded, adShown and pendingJump. onStop
 * after an ad is shown sets pendingJump, so onResume does the navigation instead of the ad
 * callbacks. goToMain cancels the timeout, starts MainActivity and finishes this Activity.
 */
package com.belsaren.quanodor.free.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ptu.photoeditor.R;
import com.fennomex.camera.base.BaseActivity;
import com.fennomex.camera.lite.statistics.EventReporter2;
import com.fennomex.camera.lite.utils.ToastUtils2;
import com.fennomex.camera.lite.utils.ClickUtils;

import defPackage.PrivacyDialog;

import kotlin.Unit;

import org.lorvaria.mediation.openapi.p;
import org.lorvaria.mediation.openapi.q;

import quanodor.SpHelper;
import quanodor.AdType;
import quanodor.AdInfo;
import quanodor.SplashAdLoadListener;
import quanodor.SplashAdEventListener;
import quanodor.AdError;

public class SplashHulkActivity extends BaseActivity implements MessageHandler.Callback {

    /**
     * Sends its messages to handleMessage below; it is set to null in goToMain, so a later
     * loadSplashAd posts no timeout.
     */
    private MessageHandler timeoutHandler = new MessageHandler(this);
    private p nativeAd;
    private long requestTimeout;
    /**
     * Once true, the timeout message no longer navigates and the ad callbacks decide when to
     * leave.
     */
    private boolean adLoaded = false;
    private FrameLayout splashContainer;
    private ViewGroup splashLayout;
    private ViewGroup adLayout;

    /**
     * Set true in onCreate and never reset here.
     */
    public static boolean splashStarted = false;

    // 广告展示后页面被切走时置为 true，回到页面时进入主页
    public boolean pendingJump = false;

    // 是否有广告root显示出来了
    public boolean adShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pendingJump = false;
        adShown = false;
        splashStarted = true;

        // Looked up before showPrivacyOrLoadAd because the ad load callback shows the ad in these
        // views.
        splashContainer = findViewById(R.id.splash_container);
        splashLayout = findViewById(R.id.rl_splash);
        adLayout = findViewById(R.id.ll_ad_layout);
        showPrivacyOrLoadAd();
        EventReporter2.reportEvent("splash_screen", null);
    }


    private void showPrivacyOrLoadAd() {
        // Without the dialog, the same enabled/disabled branch as onConfirmClick runs at once.
        if (!PrivacyDialog.Companion.shouldShow(this)) {
            if (SplashAdConfig.getInstance(this).isSplashEnabled()) {
                loadSplashAd();
            } else {
                // 如果没有广告则直接进入主页面
                goToMain(); // 没有广告直接进入主页面
            }
            return;
        }

        TextView tvContent = findViewById(R.id.tvContent);
        View llPrivacyDialog = findViewById(R.id.ll_privacy_dialog);
        TextView tvExit = findViewById(R.id.tvExit);
        TextView tvConfirm = findViewById(R.id.tvConfirm);
        llPrivacyDialog.setVisibility(View.VISIBLE);

        SpannableString spanUser = new SpannableString(getString(R.string.user_service_agreement));
        // The span covers index 1 up to length-1 exclusive, leaving the first and last characters
        // unlinked; for a 6-character string indices 1 to 4 are clickable, and a string shorter
        // than two characters makes setSpan throw.
        spanUser.setSpan(new PrivacyDialog.ClickSpan(
                                 ContextCompat.getColor(this, com.camera.menu.R.color.color_ff2d67), this::onUserPrivacyClick),
                1, spanUser.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString spanPrivacy = new SpannableString(getString(R.string.privacy_policy_cn));
        spanPrivacy.setSpan(new PrivacyDialog.ClickSpan(
                                    ContextCompat.getColor(this, com.camera.menu.R.color.color_ff2d67), this::onPrivacyPolicyClick),
                1, spanPrivacy.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder textBuilder = new SpannableStringBuilder();
        textBuilder.append(getString(R.string.please_read))
                .append(spanUser)
                .append(getString(R.string.and))
                .append(spanPrivacy)
                .append(getString(R.string.start_using));
        tvContent.setText(textBuilder);
        // LinkMovementMethod lets the clickable spans react to taps; the transparent highlight
        // hides the tap highlight.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setHighlightColor(Color.TRANSPARENT);
        tvExit.setOnClickListener(this::onExitClick);
        tvConfirm.setOnClickListener((view) ->
                onConfirmClick(llPrivacyDialog, view));
    }

    /**
     * Matches the span's Kotlin callback type and opens the user agreement page.
     */
    private Unit onUserPrivacyClick(View view) {
        openUserPrivacy();
        return null;
    }

    private Unit onPrivacyPolicyClick(View view) {
        openPrivacyPolicy();
        return null;
    }

    private void onExitClick(View view) {
        // Closes the splash screen without going to the main screen.
        finish();
    }

    private void onConfirmClick(final View llPrivacyDialog, View view) {
        Activity activity = this;

        // Stores the choice under privacy_key before the dialog is hidden and loading starts.
        SpHelper.putBoolean("privacy_name", activity, "privacy_key", false);

        boolean splashEnabled = SplashAdConfig.getInstance(activity).isSplashEnabled();
        llPrivacyDialog.setVisibility(View.GONE);
        if (splashEnabled) {
            loadSplashAd();
        } else {
            goToMain(); // 没有广告直接进入主页面
        }
    }

    private void openPrivacyPolicy() {
        // 跳转隐私策略H5
        if (!ClickUtils.canClick()) {
            return;
        }
        Intent data = new Intent(Intent.ACTION_VIEW);
        data.setData(Uri.parse("http://privacy.example/policy/app/ALL/zh_cn/1934/privacy.html"));
        // resolveActivity returns null when no app handles ACTION_VIEW, so a toast is shown
        // instead of startActivity throwing ActivityNotFoundException.
        if (data.resolveActivity(getPackageManager()) != null) {
            startActivity(data);
        } else {
            ToastUtils2.show(this, com.ellevan.edit.R.string.no_browser);
        }
    }

    private void openUserPrivacy() {
        // Same flow as openPrivacyPolicy, for the user agreement page.
        if (!ClickUtils.canClick()) {
            return;
        }
        Intent data = new Intent(Intent.ACTION_VIEW);
        data.setData(Uri.parse("http://privacy.example/policy/app/ALL/zh_cn/1935/user_privacy.html"));
        if (data.resolveActivity(getPackageManager()) != null) {
            startActivity(data);
        } else {
            ToastUtils2.show(this, com.ellevan.edit.R.string.no_browser);
        }
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 广告展示后从后台返回
        if (pendingJump) {
            // pendingJump is only set by onStop after an ad was shown, so a user who left during
            // the ad goes straight to the main screen on return.
            goToMain();
        } else {
            pendingJump = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void goToMain() {
        if (timeoutHandler != null) {
            // Removing every pending message stops timeout 257 from calling this again; nulling
            // the handler also makes any later call skip this block.
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        if (nativeAd != null) {
            // Called only while nativeAd is non-null; onDestroy nulls it after calling e().
            nativeAd.f();
        }

        Intent intent = new Intent(SplashHulkActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        com.peltevio.sdk.push.a.b();
        // finish removes the splash from the back stack, so back from MainActivity does not return
        // here.
        finish();
    }

    private void loadSplashAd() {
        requestTimeout = SplashAdConfig.getInstance(this).getRequestTimeoutMillis();
        String splashPositionId = SplashAdConfig.getInstance(this).getSplashPositionId();
        String splashStrategy = SplashAdConfig.getInstance(this).getSplashStrategy();

        if (timeoutHandler != null) {
            // 请求超时消息
            timeoutHandler.sendEmptyMessageDelayed(257, requestTimeout);
        }

        loadAd(splashPositionId, splashStrategy, requestTimeout);
    }

    private void loadAd(String positionId, String strategy, long timeoutMillis) {
        q request = new q.a(AdType.TYPE_FULL_SCREEN)
                .a(timeoutMillis)
                .a();
        nativeAd = new p(getApplicationContext(), positionId, strategy, request);
        // The listener is attached before d() is called.
        nativeAd.a(new SplashAdLoadListener() {
            @Override
            public void onAdFail(AdInfo iAdInfo) {
                goToMain();
            }

            @Override
            public void onAdLoaded(p ad, boolean isFromCache) {
                // Set first so a timeout message arriving after this point is ignored.
                adLoaded = true;
                // Swaps the splash layout for the ad layout, whose container is passed to a().
                splashLayout.setVisibility(View.GONE);
                adLayout.setVisibility(View.VISIBLE);
                ad.a(splashContainer);
                ad.a(new SplashAdEventListener() {
                    @Override
                    public void onAdSkipped() {
                        // When pendingJump is set, onResume handles navigation, so these callbacks
                        // step aside to avoid a second goToMain.
                        if (!pendingJump) {
                            goToMain();
                        }
                    }

                    @Override
                    public void onAdFinished() {
                        if (!pendingJump) {
                            goToMain();
                        }
                    }

                    @Override
                    public void onAdShown() {
                        // Read by onStop to decide whether leaving the screen should set
                        // pendingJump.
                        adShown = true;
                    }

                    @Override
                    public void onAdClicked() {

                    }
                });
            }

            @Override
            public void onAdError(AdInfo iAdInfo, AdError error) {

            }

            @Override
            public void onError(AdError error) {

            }
        });

        nativeAd.d();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling after e() keeps goToMain from calling f() on it later.
        if (nativeAd != null) {
            nativeAd.e();
            nativeAd = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving before an ad appears leaves pendingJump false, so onResume does not navigate.
        if (adShown) {
            pendingJump = true;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 257: {
                // A loaded ad cancels the timeout's effect; otherwise the user is moved on after
                // requestTimeout.
                if (!adLoaded) {
                    goToMain();
                }
                break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_layout_splash_ads;
    }
}
