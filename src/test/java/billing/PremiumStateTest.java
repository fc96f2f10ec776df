/*
 * Checks how a paid subscription and a rewarded day set the premium flags:
 * Ads.getInterface().isReady and isLoaded, and AdFreeChecker.isAdFree. Each test starts with
 * cleared singletons and a started app helper. It then either stores nothing, stores a reward date
 * a number of minutes back through BillingSteps.rewardedMinutesAgo, or buys subs_monthly with paid
 * answers on.
 */
package billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.bb.inapp.billing.api.BillingService;
import com.fennomex.camera.lite.ad.Ads;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.trade.billing.BillingClient;

import quanodor.AdFreeChecker;

/**
 * Who counts as premium: a subscription is "ready" (the subscribed page, no ads, paid items free);
 * a day earned by rewarded videos only turns ads off.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumStateTest {
    private Context app;

    @Before
    public void setUp() {
        BillingSteps.forgetSingletons();
        BillingSteps.startApp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void withoutPurchaseOrRewardNothingIsUnlocked() {
        assertFalse(Ads.getInterface().isReady());
        assertFalse(Ads.getInterface().isLoaded());
        assertFalse(AdFreeChecker.INSTANCE.isAdFree());
    }

    @Test
    public void aRewardedDayTurnsAdsOffButIsNoSubscription() {
        // One minute ago lies well inside the 24-hour window.
        BillingSteps.rewardedMinutesAgo(app, 1);

        assertTrue(Ads.getInterface().isLoaded());
        assertFalse(Ads.getInterface().isReady());
        assertFalse(AdFreeChecker.INSTANCE.isAdFree());
    }

    @Test
    public void aRewardedDayEndsAfterTwentyFourHours() {
        // 25 × 60 = 1500 minutes, which is 25 hours ago and one hour past the window.
        BillingSteps.rewardedMinutesAgo(app, 25 * 60);

        assertFalse(Ads.getInterface().isLoaded());
    }

    @Test
    public void aPaidSubscriptionIsReady() {
        // Paid answers must be on before buy, or the purchase ends unpaid and no flag turns on.
        BillingClient.setAnswersPaidForTest(true);
        BillingSteps.buy(app, "subs_monthly");

        assertTrue(Ads.getInterface().isReady());
        assertTrue(Ads.getInterface().isLoaded());
        assertTrue(AdFreeChecker.INSTANCE.isAdFree());
    }
}
