package com.fennomex.camera.lite.ad.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.fennomex.camera.lite.ad.R;

import views.ShotSmallAdView;

/**
 * Medium native ad card: the small card's behaviour with an icon beside the text.
 */
public class ShotNormalAdView extends ShotSmallAdView {
    public ShotNormalAdView(Context context) {
        this(context, null);
    }

    public ShotNormalAdView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.ad_shot_normal_view);
    }
}
