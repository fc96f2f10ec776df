/*
 * Tests how BillingService turns the billing client's answers into a kept premium state, switching
 * those answers between paid and unpaid with setAnswersPaidForTest. Each test starts from cleared
 * singletons and a fresh service whose listener appends to results and tokens. The test then looks
 * up products, buys one, and waits on the main looper until the listener has fired. Afterwards
 * hasActiveSubscription shows what the app kept, first while the store's answers hold and then
 * after they change or a restore runs.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.SkuDetails;
import com.bb.inapp.billing.api.BillingService;
import com.bb.inapp.billing.api.warp.SkuDetailsListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.trade.billing.BillingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quanodor.PurchaseSource;

/** Purchase state: what the store answers, and what BillingService keeps of it. */
@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {
    private Context app;
    private Activity activity;
    private BillingService service;
    /**
     * Each listener call adds one pair to results: the result code, then 1 or 0 for hasToken. The
     * token from the same call goes at the same index in tokens.
     */
    private final List<int[]> results = new ArrayList<>();
    private final List<String> tokens = new ArrayList<>();

    @Before
    public void setUp() {
        // This has to run before the Application is fetched and the service is built, so nothing
        // reuses a singleton that holds an earlier test's Application.
        BillingSteps.forgetSingletons();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = new BillingService(app);
        service.setListener((resultCode, purchaseToken, hasToken) -> {
            results.add(new int[]{resultCode, hasToken ? 1 : 0});
            tokens.add(purchaseToken);
        });
    }

    /**
     * Returns the store's list when the query answers code 0, and null for any other code.
     */
    private List<SkuDetails> products() {
        List<List<SkuDetails>> answer = new ArrayList<>();
        service.querySkuDetails(Arrays.asList("subs_monthly", "subs_yearly"), new ArrayList<>(),
                (SkuDetailsListener) (code, list) -> answer.add(code == 0 ? list : null));
        // The query's answer reaches the listener through the main looper, so it is pumped until
        // the answer has arrived.
        BillingSteps.waitFor(() -> !answer.isEmpty());
        return answer.get(0);
    }

    /**
     * Searches the queried products by id and fails the test with an AssertionError if no product
     * has that id.
     */
    private SkuDetails product(String id) {
        for (SkuDetails details : products()) {
            if (details.getSku().equals(id)) {
                return details;
            }
        }
        throw new AssertionError(id + " not offered");
    }

    @Test
    public void storeAnswersUnpaidSoNothingIsSubscribed() {
        SkuDetails monthly = product("subs_monthly");
        // Price micros are millionths of the currency unit, so 4990000 is 4.99.
        assertEquals(4990000L, monthly.getPriceAmountMicros());

        // No paid answers are switched on in this test, and forgetSingletons has reset them to
        // unpaid.
        service.purchase(activity, monthly, new PurchaseSource("test_a", "fullscreen", "test", null));

        BillingSteps.waitFor(() -> !results.isEmpty());
        assertEquals(BillingClient.BILLING_UNAVAILABLE, results.get(0)[0]);
        assertEquals(0, results.get(0)[1]);
        assertFalse(BillingService.hasActiveSubscription(app));
    }

    @Test
    public void paidSubscriptionIsKeptUntilTheStoreNoLongerHasIt() {
        BillingClient.setAnswersPaidForTest(true);
        service.purchase(activity, product("subs_yearly"), new PurchaseSource("test_a", "fullscreen", "test", null));
        BillingSteps.waitFor(() -> !results.isEmpty());
        assertEquals(0, results.get(0)[0]);
        // In paid mode the purchase token reported to the listener is the product id.
        assertEquals("subs_yearly", tokens.get(0));
        assertTrue(BillingService.hasActiveSubscription(app));

        // The store forgets it (cancelled): the saved token is checked against the store again.
        BillingClient.setAnswersPaidForTest(false);
        assertFalse(BillingService.hasActiveSubscription(app));
    }

    @Test
    public void restoreWithAnEmptyHistoryDropsTheSavedLifetimePurchase() {
        BillingClient.setAnswersPaidForTest(true);
        service.purchase(activity, product("inapp_subs_lifelong_vip"), new PurchaseSource("test_a", "fullscreen", "test", null));
        BillingSteps.waitFor(() -> !results.isEmpty());
        BillingClient.setAnswersPaidForTest(false);
        // A lifetime purchase is trusted from the saved token alone.
        assertTrue(BillingService.hasActiveSubscription(app));

        // The purchase's result is cleared so that the wait below ends only on the restore's own
        // answer.
        results.clear();
        service.queryAllPurchases();
        BillingSteps.waitFor(() -> !results.isEmpty());

        assertEquals(0, results.get(0)[0]);
        assertFalse(BillingService.hasActiveSubscription(app));
    }
}
