/*
 * A full-screen, transparent dialog that shows a progress wheel, then a success tick animation
 * with an internal ad view and a cancel action. Views are bound in onCreate, so showProgress,
 * playSuccessAnimation, loadAd and showAd work only after the dialog has been shown. Cancel and
 * back are reported through CancelCallback.
 */
package defPackage;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fennomex.camera.lite.ad.R;
import com.fennomex.camera.lite.utils.ClickUtils;

import quanodor.NativeAdData;

public class SuccessDialog extends Dialog implements View.OnClickListener {
    private FrameLayout successFrame;
    private PercentProgressBar progressWheel;
    private View maskLeft;
    private View maskRight;
    private InternalAdView adView;
    private SuccessTickView successTick;
    private AnimationSet maskAnimation;
    private TextView titleView;
    private CancelCallback callback = null;
    private String title;
    /**
     * This is read in onCreate for setCancelable and again on each back press. Changing it after
     * creation changes back handling only.
     */
    public boolean cancelable;

    public SuccessDialog(@NonNull Context context, CancelCallback callback, String title, boolean cancelable) {
        super(context);
        this.callback = callback;
        this.title = title;
        this.cancelable = cancelable;
    }

    public View getLoadingView() {
        return findViewById(R.id.loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ad_dialog);

        // The title feature request must come before setContentView, or it throws.
        setCancelable(cancelable);

        maskAnimation = ((AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.success_mask_layout));
        successFrame = findViewById(R.id.success_frame);
        successTick = findViewById(R.id.success_tick);
        progressWheel = findViewById(R.id.progressWheel);
        progressWheel.setBarColor(getContext().getResources().getColor(R.color.success_stroke_color));
        maskLeft = successFrame.findViewById(R.id.mask_left);
        maskRight = successFrame.findViewById(R.id.mask_right);
        adView = findViewById(R.id.dialogInternalAdView);
        titleView = findViewById(R.id.tv_title);
        adView.setCancelText(getContext().getResources().getString(R.string.camera_internal_cancel));
        adView.setCancelListener(this);
        titleView.setText(title);
    }

    @Override
    public void onStart() {
        super.onStart();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is taken from the system display metrics, so the window covers the whole
        // display height.
        params.height = Resources.getSystem().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(params);
    }

    /**
     * Shows the loading state by revealing the wheel and hiding both the success frame and the ad.
     */
    public void showProgress() {
        progressWheel.setVisibility(View.VISIBLE);
        successFrame.setVisibility(View.GONE);
        adView.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence text) {
        // Before onCreate the view is unbound and this call does nothing. The constructor title is
        // applied in onCreate instead.
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void playSuccessAnimation(Animation.AnimationListener listener) {
        Animation bowRotate = AnimationUtils.loadAnimation(getContext(), R.anim.success_bow_roate);
        progressWheel.setVisibility(View.GONE);
        successFrame.setVisibility(View.VISIBLE);
        // The two mask animations are taken by position from the success_mask_layout set, so that
        // resource must hold at least two children.
        maskLeft.startAnimation(maskAnimation.getAnimations().get(0));
        maskRight.startAnimation(maskAnimation.getAnimations().get(1));
        // The listener is passed to the tick animation, so its callbacks follow the tick.
        successTick.startTickAnim(listener);
        maskRight.startAnimation(bowRotate);
    }

    public void loadAd(NativeAdData adData) {
        if (adView != null) {
            adView.bindAd(adData, 0);
        }
    }

    public void showAd() {
        progressWheel.setVisibility(View.GONE);
        successFrame.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (!ClickUtils.isClickAllowed()) {
            return;
        }
        // Only the view with id action_cancel triggers the callback.
        if (view.getId() == R.id.action_cancel) {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When cancelable is true, back calls the callback instead of the default dialog handling.
        if (cancelable) {
            if (callback != null) {
                callback.onCancel();
            }
        } else {
            super.onBackPressed();
        }
    }

    public interface CancelCallback {
        void onCancel();
    }
}
