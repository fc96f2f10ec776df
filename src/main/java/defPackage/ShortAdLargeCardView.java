/*
 * Shows one native ad inside an AdContainerView, either as a banner or as a medium card with
 * title, body, media and a footer button. initViews inflates the layout and caches its children.
 * bindAd then reads nativeAd, picks the layout from nativeAd.h(), builds a view binder for that
 * layout and hands it to nativeAd.a.
 */
package defPackage;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennomex.camera.lite.ad.R;
import com.fennomex.camera.lite.ad.widget.AdContainerView;

import java.util.List;

import org.avengers.bridge.openapi.widget.AvengersNativeAdContainer;
import org.avengers.bridge.openapi.widget.AvengersNativeMediaView;

import quanodor.ClickableViewsProvider;

public class ShortAdLargeCardView extends AdContainerView {
    private TextView titleView;
    private TextView contentView;
    private TextView footerButton;
    private AvengersNativeMediaView mediaView;
    private AvengersNativeAdContainer adContainer;
    private FrameLayout bannerContainer;
    private View placeholderView;
    private View containerView;
    private View frameContainer;

    public ShortAdLargeCardView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.ad_short_view_card_large, this);
        titleView = findViewById(R.id.card_title);
        contentView = findViewById(R.id.card_content);
        footerButton = findViewById(R.id.card_footer_btn);
        mediaView = findViewById(R.id.rl_ad_icon);
        adContainer = findViewById(R.id.pop_ad_root);
        bannerContainer = findViewById(R.id.banner_ad_container);
        placeholderView = findViewById(R.id.ll_placeholder_default);
        containerView = findViewById(R.id.ll_container);
        frameContainer = findViewById(R.id.frame_container);
    }

    /**
     * bindAd sets the frame visible again whatever was passed here.
     */
    public void setPlaceHolderVisible(boolean visible) {
        if (frameContainer != null) {
            frameContainer.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    protected void bindAd(int placementId) {
        // With no ad, or when nativeAd.j() is null, nothing is bound and the view keeps its
        // current visibility.
        if (nativeAd == null || nativeAd.j() == null) {
            return;
        }
        setVisibility(View.VISIBLE);
        // When h() is true, the banner container is shown and the medium container hidden; when
        // false, the reverse. So exactly one of the two is visible.
        int bannerAdVisibility = nativeAd.h() ? View.VISIBLE : View.GONE;
        int mediumAdVisibility = nativeAd.h() ? View.GONE : View.VISIBLE;
        bannerContainer.setVisibility(bannerAdVisibility);
        adContainer.setVisibility(mediumAdVisibility);
        frameContainer.setVisibility(View.VISIBLE);
        frameContainer.setBackground(ContextCompat.getDrawable(getContext(), R.color.transparent));

        if (nativeAd.h()) {
            // The banner binder maps only the container itself; no text or media views are bound
            // on this path.
            org.avengers.bridge.openapi.widget.c_2 bannerViewBinder = new org.avengers.bridge.openapi.widget.c_2.a(bannerContainer)
                    .e(R.id.banner_ad_container)
                    .a();

            org.avengers.bridge.openapi.widget.b adBridgeViewBinder = org.avengers.bridge.openapi.widget.b.a(bannerContainer, bannerViewBinder);
            nativeAd.a(adBridgeViewBinder);
        } else {
            // The medium layout swaps the default placeholder for the content container.
            containerView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(GONE);
            String title = nativeAd.i();
            // A null title leaves the text already in the view.
            if (title != null) {
                titleView.setText(title);
            }

            String content = nativeAd.k();
            // An empty body hides contentView rather than showing a blank line.
            if (!TextUtils.isEmpty(content)) {
                contentView.setText(content);
            } else {
                contentView.setVisibility(View.GONE);
            }

            String adFooterButtonText = nativeAd.l();
            // Empty footer text falls back to the ad_more string.
            if (!TextUtils.isEmpty(adFooterButtonText)) {
                footerButton.setText(adFooterButtonText);
            } else {
                footerButton.setText(R.string.ad_more);
            }

            // Each builder call pairs a layout id with a slot; ad_choice_container is looked up
            // only here, not cached in initViews.
            org.avengers.bridge.openapi.widget.c_2 mediumViewBinder = new org.avengers.bridge.openapi.widget.c_2.a(adContainer)
                    .a(R.id.card_title)
                    .f(R.id.rl_ad_icon)
                    .e(R.id.ad_choice_container)
                    .b(R.id.card_content)
                    .c(R.id.card_footer_btn)
                    .a();

            // The placement id must be set on the shared provider before getClickableViews, which
            // picks from the media, title, content and footer views; that list is then passed to
            // nativeAd.a with the binder.
            ClickableViewsProvider.getInstance().setPlacementId(placementId);
            List<View> clickableViews = ClickableViewsProvider.getInstance().getClickableViews(mediaView, null,
                    titleView, contentView, footerButton);
            org.avengers.bridge.openapi.widget.b adBridgeViewBinder = org.avengers.bridge.openapi.widget.b.a(adContainer, mediumViewBinder);
            nativeAd.a(adBridgeViewBinder, clickableViews);
        }
    }
}
