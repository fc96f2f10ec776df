/*
 * Shows either a placeholder or a bound native ad card, depending on whether the inherited
 * nativeAd has a live ad object. Subclasses reuse the binding with a different layout, which must
 * contain the same view ids.
 */
package views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennomex.camera.lite.ad.R;
import com.fennomex.camera.lite.ad.widget.AdContainerView;

import org.avengers.bridge.openapi.widget.AvengersNativeStaticView;
import org.avengers.bridge.openapi.widget.AvengersNativeViewBinder;

import java.util.Arrays;

/**
 * Small native ad card: a placeholder until an ad with content is bound, then the ad's title, text
 * and button, registered with the ad for impressions and clicks.
 */
public class ShotSmallAdView extends AdContainerView {
    private final View placeholder;
    private final ViewGroup adRoot;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView buttonView;

    public ShotSmallAdView(Context context) {
        this(context, null);
    }

    public ShotSmallAdView(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.ad_shot_small_view);
    }

    /**
     * Subclasses pass their own layout here. bindAd dereferences every field found below, so each
     * layout needs all five ids.
     */
    protected ShotSmallAdView(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs);
        inflate(context, layoutId, this);
        placeholder = findViewById(R.id.ll_placeholder_default);
        adRoot = findViewById(R.id.pop_ad_root);
        titleView = findViewById(R.id.card_title);
        contentView = findViewById(R.id.card_content);
        buttonView = findViewById(R.id.card_footer_btn);
    }

    @Override
    protected void bindAd(int position) {
        // A null ad, a null ad object or a destroyed ad counts as no ad: the placeholder shows and
        // nothing is bound.
        boolean hasAd = nativeAd != null && nativeAd.getAdObject() != null && !nativeAd.isDestroyed();
        placeholder.setVisibility(hasAd ? GONE : VISIBLE);
        adRoot.setVisibility(hasAd ? VISIBLE : GONE);
        if (!hasAd) {
            return;
        }
        titleView.setText(nativeAd.getTitle());
        contentView.setText(nativeAd.getDescription());
        String action = nativeAd.getCallToAction();
        // A null or empty call to action falls back to the ad_more string.
        buttonView.setText(TextUtils.isEmpty(action) ? getContext().getString(R.string.ad_more) : action);
        AvengersNativeViewBinder binder = AvengersNativeViewBinder.a(adRoot).a(R.id.card_title)
                .b(R.id.card_content).c(R.id.card_footer_btn).f(R.id.card_content_bg).build();
        // Registration happens on every bind with content, after the texts are set. It passes the
        // adRoot-based static view and the three text views.
        nativeAd.registerView(AvengersNativeStaticView.a(adRoot, binder), Arrays.asList(titleView, contentView, buttonView));
    }
}
