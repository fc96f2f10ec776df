/*
 * Checks the main premium page opened the two ways the app opens it: Companion.launch from a plain
 * activity standing for the settings page, and Companion.launchActivity for a result from one
 * standing for the save page. The intent each launch records is read back from the launcher's
 * shadow and used to build the page, so the extras those helpers put are part of what is tested.
 * open(Intent) is the shared path: it sets the page up and waits until the price list has rows.
 * Each test then taps buy with the billing client answering paid or unpaid.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ptu.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.trade.billing.BillingClient;

import defPackage.SubscribeActivity;

/** The premium page, as the settings page and the save page open it. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    @Before
    public void setUp() {
        BillingSteps.forgetSingletons();
        BillingSteps.startApp();
    }

    /** As the settings page opens it. */
    private SubscribeActivity open() {
        // A bare activity is enough as the launcher, because only the intent its shadow records is
        // used.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        SubscribeActivity.Companion.launch(settings, "settings", null, "settings_page", "pay", null);
        return open(shadowOf(settings).getNextStartedActivity());
    }

    private SubscribeActivity open(Intent intent) {
        // setup() runs create, start and resume, so the page's price loading has begun before the
        // polling below.
        ActivityController<SubscribeActivity> controller = Robolectric.buildActivity(SubscribeActivity.class, intent).setup();
        SubscribeActivity page = controller.get();
        RecyclerView prices = page.findViewById(R.id.rvPrice);
        // The price list fills after setup returns, so the helper polls before any test reads its
        // rows.
        BillingSteps.waitFor(() -> prices.getAdapter() != null && prices.getAdapter().getItemCount() > 0);
        prices.measure(0, 0);
        prices.layout(0, 0, 1080, 1920);
        return page;
    }

    @Test
    public void showsThePricesAndAnUnpaidStoreLeavesThePageOpen() {
        SubscribeActivity page = open();
        RecyclerView prices = page.findViewById(R.id.rvPrice);
        assertEquals(3, prices.getAdapter().getItemCount());

        page.findViewById(R.id.llBuy).performClick();
        BillingSteps.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(page.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        // Besides the toast, no next page is started here, unlike the test that writes cloud.prop
        // before opening the page.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    /** A slide whose text has no line break still shows that text when the slideshow comes to it. */
    @Test
    public void aSlideWithoutALineBreakShowsItsText() {
        SubscribeActivity page = open();
        RecyclerView pics = page.findViewById(R.id.rvPic);
        // Position 3 is the slide under test. Scrolling first and then measuring with an exact
        // width makes the RecyclerView bind that holder, so findViewHolderForAdapterPosition has a
        // view to return.
        pics.scrollToPosition(3);
        pics.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        pics.layout(0, 0, 1080, 1920);
        TextView description = pics.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_description);
        assertEquals(page.getString(R.string.remove_watermark), description.getText().toString());
    }

    @Test
    public void aPaidSubscriptionClosesThePageWithSuccess() {
        // As the save page opens it for a result, to remove the watermark (request 1021).
        Activity savePage = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 1021 must come back on the recorded IntentForResult, which shows
        // launchActivity starts the page for a result.
        SubscribeActivity.Companion.launchActivity(savePage, 1021, "saved_page", null, "saved_page", "wm_x", null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(savePage).getNextStartedActivityForResult();
        assertEquals(1021, started.requestCode);
        SubscribeActivity page = open(started.intent);
        // The paid answer is set after the page has loaded its prices and before the buy tap.
        BillingClient.setAnswersPaidForTest(true);

        page.findViewById(R.id.llBuy).performClick();
        BillingSteps.waitFor(page::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(page.getString(R.string.successfully_subscribed), ShadowToast.getTextOfLatestToast());
    }

    /** The rewarded-video offer's start: with the remote switch on, a purchase that fails offers premium time for videos. */
    @Test
    public void anUnpaidPurchaseOffersTheRewardPageWhenSwitchedOn() throws java.io.IOException {
        java.io.File config = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "config");
        config.mkdirs();
        // The properties file is written before open(), so it is already on disk when the page is
        // created.
        java.nio.file.Files.write(new java.io.File(config, "cloud.prop").toPath(), "PHO2Ksg=1\n".getBytes());
        SubscribeActivity page = open();

        page.findViewById(R.id.llBuy).performClick();
        BillingSteps.waitFor(() -> ShadowToast.getLatestToast() != null);

        // The reward page must be the next start, and it must carry premium_page as its
        // form_source.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(defPackage.RewardSubscribeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("premium_page", next.getStringExtra("form_source"));
    }
}
