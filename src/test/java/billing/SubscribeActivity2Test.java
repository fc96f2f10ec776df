/*
 * Drives the second premium page in Robolectric by building it straight from an intent that
 * carries the launch extras. It waits for the price list to fill, then taps buy twice: first with
 * the billing client answering unpaid, then with it answering paid. Each test starts from
 * BillingSteps.forgetSingletons and startApp, so billing state from earlier tests does not carry
 * over.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ptu.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.trade.billing.BillingClient;

import defPackage.SubscribeActivity2;

/** The "test_b" premium page. Nothing starts it: it gets the extras the premium page's launch puts. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivity2Test {

    @Before
    public void setUp() {
        // Singletons are cleared before the app starts, so startApp builds them fresh for this
        // test.
        BillingSteps.forgetSingletons();
        BillingSteps.startApp();
    }

    @Test
    public void showsPricesAndPrivilegesAndOnlyAPaidStoreSubscribes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity2.class)
                .putExtra("form_source", "settings")
                .putExtra("extra_guide_show_name", "settings_page")
                .putExtra("extra_click_name", "pay");
        SubscribeActivity2 page = Robolectric.buildActivity(SubscribeActivity2.class, intent).setup().get();
        RecyclerView prices = page.findViewById(R.id.rvPrice);
        // Right after setup the adapter may still be null or empty, so the test polls before it
        // counts rows.
        BillingSteps.waitFor(() -> prices.getAdapter() != null && prices.getAdapter().getItemCount() > 0);
        // Under Robolectric the RecyclerView has no parent size. Measuring it and laying it out at
        // 1080x1920 makes it bind its rows.
        prices.measure(0, 0);
        prices.layout(0, 0, 1080, 1920);
        assertEquals(3, prices.getAdapter().getItemCount());
        RecyclerView privileges = page.findViewById(R.id.rvPrivilege);
        assertEquals(page.getResources().getStringArray(R.array.subscribe_privilege_content).length,
                privileges.getAdapter().getItemCount());

        // With the billing client at its default answer, the purchase fails: the page toasts
        // server_error and stays open.
        page.findViewById(R.id.llBuy).performClick();
        BillingSteps.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(page.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        // Once the paid answer is on, the same buy tap succeeds, so the page finishes with
        // RESULT_OK and a success toast.
        BillingClient.setAnswersPaidForTest(true);
        page.findViewById(R.id.llBuy).performClick();
        BillingSteps.waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(page.getString(R.string.successfully_subscribed), ShadowToast.getTextOfLatestToast());
    }
}
