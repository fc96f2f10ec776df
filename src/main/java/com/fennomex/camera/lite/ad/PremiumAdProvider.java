package com.fennomex.camera.lite.ad;

import android.content.Context;

import com.bb.inapp.billing.api.BillingService;

import defPackage.RewardSubscribeActivity;
import quanodor.AdConfig;
import quanodor.AdConfigSource;

/**
 * The app's premium state as the ad module reads it: ready while a subscription is active, loaded
 * (no ads) while a subscription or a premium day earned by rewarded videos is active.
 */
public class PremiumAdProvider implements AdProvider {
    private final Context context;

    public PremiumAdProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isReady() {
        return BillingService.hasActiveSubscription(context);
    }

    @Override
    public boolean isLoaded() {
        return isReady() || RewardSubscribeActivity.Companion.hasRewardWithinDay();
    }

    @Override
    public AdConfigSource getAdData() {
        return AdConfig.getInstance(context);
    }
}
