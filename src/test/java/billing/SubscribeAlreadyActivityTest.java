/*
 * Follows a subscriber from the rewarded-video page to the already-subscribed page.
 * BillingSteps.buy first records a paid yearly subscription. Then the reward page, built as the
 * home entry builds it, must forward to SubscribeAlreadyActivity and finish itself. The forwarded
 * intent builds that page, and the test checks its privileges list and its back button.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ptu.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.trade.billing.BillingClient;

import defPackage.RewardSubscribeActivity;
import defPackage.SubscribeAlreadyActivity;

/** A subscriber who opens the rewarded-video page is shown the "already subscribed" page. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeAlreadyActivityTest {

    @Before
    public void setUp() {
        BillingSteps.forgetSingletons();
        BillingSteps.startApp();
    }

    @Test
    public void subscriberSeesThePrivilegesAndCanLeave() {
        // The paid answer goes on first, so buy ends with an active subscription that the reward
        // page can see when it is created.
        BillingClient.setAnswersPaidForTest(true);
        BillingSteps.buy(RuntimeEnvironment.getApplication(), "subs_yearly");

        // How the home page's entry opens the rewarded-video page.
        Intent rewardIntent = new Intent(RuntimeEnvironment.getApplication(), RewardSubscribeActivity.class)
                .putExtra("form_source", "home");
        RewardSubscribeActivity reward = Robolectric.buildActivity(RewardSubscribeActivity.class, rewardIntent).setup().get();
        // The reward page decides during setup, so the forward is already recorded when setup
        // returns.
        Intent next = shadowOf(reward).getNextStartedActivity();
        assertEquals(SubscribeAlreadyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(reward.isFinishing());

        SubscribeAlreadyActivity page = Robolectric.buildActivity(SubscribeAlreadyActivity.class, next).setup().get();
        RecyclerView privileges = page.findViewById(R.id.rvPrivileges);
        assertEquals(6, privileges.getAdapter().getItemCount());

        // Clears the remembered last click before tapping back, so the tap is not measured against
        // a click from an earlier step.
        BillingSteps.forgetLastClick();
        page.findViewById(R.id.ivBack).performClick();
        assertTrue(page.isFinishing());
    }
}
