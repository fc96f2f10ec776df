/*
 * Builds its children in code: the native ad view fills the frame, and a padded
 * white-on-translucent-black label sits on top at the top-end corner. The setters pass ad data,
 * text and clicks straight to those two children.
 */
package defPackage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennomex.camera.lite.ad.NativeAdView;
import com.ptu.photoeditor.R;

import quanodor.NativeAdData;

/**
 * The ad card of SuccessDialog: the app's NativeAdView showing the bound ad, with a cancel text
 * (id action_cancel) in its top corner.
 */
public class InternalAdView extends FrameLayout {
    private final NativeAdView adView;
    private final TextView cancelView;

    public InternalAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adView = new NativeAdView(context);
        // Added first, so it is drawn underneath the cancel label.
        addView(adView);
        cancelView = new TextView(context);
        // With this id, a lookup of action_cancel in the view tree reaches this label.
        cancelView.setId(R.id.action_cancel);
        cancelView.setTextColor(Color.WHITE);
        cancelView.setBackgroundColor(0x99000000);
        // 8dp on the sides and 4dp at top and bottom, in pixels; at density 2 that is 16 and 8.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        cancelView.setPadding(padding, padding / 2, padding, padding / 2);
        addView(cancelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void bindAd(NativeAdData data, int index) {
        adView.bindAd(data, index);
    }

    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    public void setCancelListener(OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }
}
