package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.fennomex.camera.lite.ad.RewardAdManager;

import quanodor.AdError;
import quanodor.InterstitialAdManager;

/**
 * Ads around saving. The photo editor's save runs behind the interstitial's loading screen
 * (PhotoEditPage.saveImage, slot 54): no interstitial fills, and the screen closes once both the
 * bar has run out and the save has finished. Its rewarded video never loads and never rewards.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveInterstitialTest {

    @Before
    public void setUp() {
        BillingSteps.forgetSingletons();
        BillingSteps.startApp();
    }

    @Test
    public void theLoadingScreenWaitsForTheSaveThenHandsBackOnce() throws InterruptedException {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger closed = new AtomicInteger();
        InterstitialAdManager ads = InterstitialAdManager.getInstance();
        ads.registerHomeKeyReceiver(editor, ads.createHomeKeyReceiver());

        ads.showLoadingAndAd(editor, "Saving", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 54, closed::incrementAndGet);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        TextView message = (TextView) ((ViewGroup) ((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("Saving 0%", message.getText().toString());

        // The bar runs on the wall clock: 0.8 s before it moves, then 2 s to its end.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Saving 99%", message.getText().toString());
        assertTrue(loading.isShowing());
        assertEquals(0, closed.get());

        ads.onSaveFinished(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(loading.isShowing());
        assertEquals(1, closed.get());
    }

    /** The editor's unlock-and-save by video (PhotoEditPage.showRewardAd): no video loads, so nothing is saved. */
    @Test
    public void aRewardedVideoThatDoesNotLoadFailsWithoutAReward() {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        RewardAdManager rewardAd = RewardAdManager.getInstance();
        rewardAd.init(editor, new RewardAdManager.RewardAdCallback() {
            @Override
            public void onAdShown() {
                events.add("shown");
            }

            @Override
            public void onAdFailed(AdError error) {
                events.add("failed");
            }

            @Override
            public void onRewarded() {
                events.add("rewarded");
            }
        });
        rewardAd.loadAd("QUANODOR2_CutPayTemplate_Reward_VC46");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

        assertEquals("[failed]", events.toString());
    }
}
