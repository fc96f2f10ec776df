package com.fennomex.camera.lite.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import quanodor.NativeAdData;

/**
 * Base of the ad cards: holds the bound native ad (nativeAd, also as mNativeAd) and lets the card
 * show it in bindAd(int) or bind(int).
 */
public class AdContainerView extends FrameLayout {
    protected NativeAdData nativeAd;
    protected NativeAdData mNativeAd;

    public AdContainerView(Context context) {
        super(context);
    }

    public AdContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindAd(NativeAdData ad, int position) {
        nativeAd = ad;
        mNativeAd = ad;
        bindAd(position);
    }

    public void bind(NativeAdData ad, int position) {
        bindAd(ad, position);
    }

    protected void bindAd(int position) {
        bind(position);
    }

    protected void bind(int position) {
    }

    public void setPlaceHolderVisible(boolean visible) {
    }
}
