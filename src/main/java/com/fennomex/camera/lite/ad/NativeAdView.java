/*
 * A frame view that shows one native ad, either as a banner or as a card with media, title,
 * description and action button. The constructor inflates the layout, finds the child views and
 * sizes the card for the screen once. bindAd shows one of the two containers and hides the other,
 * fills the card text, and registers the shown container with the ad data through the library's
 * view binder.
 */
package com.fennomex.camera.lite.ad;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import org.avengers.bridge.openapi.widget.AvengersNativeMediaView;
import org.avengers.bridge.openapi.widget.b;
import org.avengers.bridge.openapi.widget.c_2;

import quanodor.ClickableViewsProvider;
import quanodor.NativeAdData;
import quanodor.ScreenUtils;

public class NativeAdView extends FrameLayout {
    private TextView titleView, descriptionView;
    private Button footerButton;
    private AvengersNativeMediaView mediaView;
    private ViewGroup popRoot;
    private FrameLayout bannerContainer;
    /**
     * Changed only by bindAd(data, index); the one-argument bindAd leaves any earlier index in
     * place.
     */
    private int slotIndex = -1;

    public NativeAdView(Context context) {
        super(context);
        inflate(getContext(), R.layout.ad_index_view, this);
        mediaView = findViewById(R.id.card_content_bg);
        titleView = findViewById(R.id.card_title);
        footerButton = findViewById(R.id.card_footer_btn);
        descriptionView = findViewById(R.id.card_des);
        popRoot = findViewById(R.id.pop_ad_root);
        bannerContainer = findViewById(R.id.banner_ad_container);

        // Runs only in the constructor, so sizes follow the screen at creation; a later rotation
        // does not resize the view.
        adjustLayout();
    }

    /** Binds the ad that fills the list's ad slot at index. */
    public void bindAd(NativeAdData data, int index) {
        // The index is stored even when data is null and nothing gets bound.
        slotIndex = index;
        bindAd(data);
    }

    /** The list's ad slot this view shows, or -1 when it was bound without one. */
    public int getSlotIndex() {
        return slotIndex;
    }

    public void bindAd(NativeAdData data) {
        // A null ad leaves visibility and text exactly as they were.
        if (data == null) {
            return;
        }
        //banner还是pop
        int bannerVisible = data.isBanner() ? VISIBLE : GONE;
        int centerVisible = data.isBanner() ? GONE : VISIBLE;
        bannerContainer.setVisibility(bannerVisible);
        popRoot.setVisibility(centerVisible);
        // Banner path: only the banner container is registered, with no explicit list of clickable
        // views.
        if (data.isBanner()) {
            c_2 binder = new c_2.a(bannerContainer).e(R.id.banner_ad_container).a();
            data.registerView(b.a(bannerContainer, binder), null);
        } else {
            //设置内容
            String title = data.getTitle();
            // An empty title or description keeps whatever text the view already had, which on a
            // reused view can come from an earlier ad.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            String description = data.getDescription();
            if (!TextUtils.isEmpty(description)) {
                descriptionView.setText(description);
            }
            String buttonStr = data.getCallToAction();
            if (!TextUtils.isEmpty(buttonStr)) {
                footerButton.setText(buttonStr);
            } else {
                // Falls back to the ad_more string when the ad gives no call to action.
                footerButton.setText(R.string.ad_more);
            }
            c_2 binder = new c_2.a(popRoot)
                    .f(R.id.card_content_bg)
                    .d(R.id.rl_ad_icon)
                    .a(R.id.card_title).b(R.id.card_des)
                    .c(R.id.card_footer_btn)
                    .e(R.id.ad_choice_container)
                    .a();

            // Looks the card views up again inside popRoot, using the same ids as the binder; this
            // local mediaView shadows the field.
            AvengersNativeMediaView mediaView = popRoot.findViewById(R.id.card_content_bg);
            View icon = popRoot.findViewById(R.id.rl_ad_icon);
            View tiv = popRoot.findViewById(R.id.card_title);
            View div = popRoot.findViewById(R.id.card_des);
            View btv = popRoot.findViewById(R.id.card_footer_btn);
            // The placement id is set on the shared provider right before the clickable-view
            // lookup that follows.
            ClickableViewsProvider.getInstance().setPlacementId(4);
            List<View> views = ClickableViewsProvider.getInstance().getClickableViews(mediaView, icon, tiv, div, btv);
            data.registerView(b.a(popRoot, binder), views);
        }
    }


    private void adjustLayout() {
        Point screenPoint = ScreenUtils.getScreenSize(getContext());
        //横屏
        if (screenPoint.x > screenPoint.y) {
            int buttonHeight = footerButton.getLayoutParams().height;
            //媒体的高度
            ViewGroup.LayoutParams params = mediaView.getLayoutParams();
            // Example: a 1080-pixel-high screen, a 100-pixel button and a 40-pixel ad choice size
            // give a media height of 1080 - 200 - 40 = 840. The width is then 840 * 1.91,
            // truncated to 1604, which the card also uses.
            params.height = (int) (screenPoint.y - buttonHeight * 2 - getResources().getDimension(R.dimen.ad_choice_size));
            int media = (int) (params.height * 1.91);
            params.width = media;

            ViewGroup.LayoutParams emptyParams = popRoot.getLayoutParams();
            emptyParams.width = media;
            popRoot.setLayoutParams(emptyParams);
            mediaView.setLayoutParams(params);
        } else {
            // Portrait: card and media take the full screen width, and the media height keeps the
            // 1.91 ratio; for example, 1080 / 1.91 truncates to 565.
            int width = screenPoint.x;
            ViewGroup.LayoutParams emptyParams = popRoot.getLayoutParams();
            emptyParams.width = width;
            popRoot.setLayoutParams(emptyParams);

            ViewGroup.LayoutParams params = mediaView.getLayoutParams();
            params.height = (int) (width / 1.91);
            params.width = width;
            mediaView.setLayoutParams(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only defers to FrameLayout, so measuring behaves as in the parent class.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
