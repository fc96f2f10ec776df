/*
 * Tests the page where rewarded videos earn a premium day. The page is opened from an intent with
 * form_source set to premium_page. A video that fails to load leaves the reward state untouched. A
 * reward date stored 90 minutes back shows the earned-day layout with its time left. Each test
 * starts from cleared singletons and a started app helper.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ptu.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import defPackage.RewardSubscribeActivity;
import quanodor.SubscribePrefs;

/** Earning a premium day by watching three rewarded videos. */
@RunWith(RobolectricTestRunner.class)
public class RewardSubscribeActivityTest {
    private Context app;

    @Before
    public void setUp() {
        BillingSteps.forgetSingletons();
        BillingSteps.startApp();
        app = RuntimeEnvironment.getApplication();
    }

    /** As the premium page opens it after a failed purchase (RewardSubscribeActivity.startIfEligible). */
    private RewardSubscribeActivity open() {
        Intent intent = new Intent(app, RewardSubscribeActivity.class).putExtra("form_source", "premium_page");
        return Robolectric.buildActivity(RewardSubscribeActivity.class, intent).setup().get();
    }

    @Test
    public void aVideoThatDoesNotLoadGrantsNothing() {
        RewardSubscribeActivity page = open();
        TextView watch = page.findViewById(R.id.tv_watch_video);
        // Before anything is watched, the button text shows the first video as #1.
        assertEquals(page.getString(R.string.watch_ad_video, "#1"), watch.getText().toString());

        page.findViewById(R.id.ll_watch_ad_video).performClick();
        // The tap shows a loading dialog at once. Idling the main looper then lets the load fail,
        // close the dialog and show the toast.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(page.getString(R.string.store_load_failed), ShadowToast.getTextOfLatestToast());
        // After the failed load, video 1 counts as unwatched and the stored reward date is still
        // 0.
        assertFalse(SubscribePrefs.INSTANCE.hasWatchedReward(app, 1));
        assertEquals(0L, SubscribePrefs.INSTANCE.getSubscribeRewardDate(app));
        assertFalse(page.findViewById(R.id.play_btn_1).isSelected());
    }

    @Test
    public void anEarnedDayShowsItsTimeLeftAndWaitsForTheReset() {
        // The reward date is 90 minutes old, so 24 h − 1 h 30 min leaves 22 h 30 min, the 22 and
        // 30 expected below.
        BillingSteps.rewardedMinutesAgo(app, 90);

        RewardSubscribeActivity page = open();

        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_subscribe_background).getVisibility());
        assertEquals(page.getString(R.string.expiration_time, page.getString(R.string.hour_min, 22L, 30L)),
                ((TextView) page.findViewById(R.id.tv_remaining_time)).getText().toString());
        // With a day already earned, the third play button shows as selected.
        assertTrue(page.findViewById(R.id.play_btn_3).isSelected());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_watch_video_2).getVisibility());
    }
}
