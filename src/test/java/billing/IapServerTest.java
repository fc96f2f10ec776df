/*
 * Runs BillingService against a local HTTP server that stands in for the app's IAP server: one for
 * the product list and one for order verification. setUp gives the server one iap_products entry
 * and writes the config file that points billing at the server's URL. It then fills the two
 * ServerUrls fields with a fresh RSA private key and an app key. The test reads the product from
 * the server, buys it with paid answers switched on, and checks that exactly one order was
 * recorded under iap_orders. tearDown stops the server and clears both fields again.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.SkuDetails;
import com.bb.inapp.billing.api.BillingService;
import com.bb.inapp.billing.api.warp.SkuDetailsListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.trade.billing.BillingClient;

import java.io.File;
import java.io.FileWriter;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import quanodor.Base64Codec;
import quanodor.PurchaseSource;
import quanodor.ServerUrls;
import standin.server.StandInServer;

/** The billing wrapper's calls to the app's IAP server: the product list and order verification. */
@RunWith(RobolectricTestRunner.class)
public class IapServerTest {
    private StandInServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        BillingSteps.forgetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port, and url() reports the port it actually got.
        server = StandInServer.start(0);
        // The duration is in seconds: 604800 is 7 × 86400, one week, which the test later expects
        // to see as the ISO-8601 period P1W.
        server.add("iap_products", new JSONObject("{\"productId\":\"subs_weekly\",\"unitId\":\"premium\","
                + "\"productType\":4,\"verifyType\":1,\"duration\":604800,\"price\":1.99}"));
        // The config file goes into the app's files directory under the key billing_server_url,
        // before any BillingService is created.
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "vega_iap_config.prop"))) {
            out.write("billing_server_url=" + server.url() + "\n");
        }
        // The app's request signing key and app key are the maker's; the test signs with its own.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // The field holds the Base64 encoding of the private key bytes. A new key pair is
        // generated for each run.
        ServerUrls.backupServerUrl = Base64Codec.encode(generator.generateKeyPair().getPrivate().getEncoded());
        ServerUrls.liveServerUrl = "test-app";
    }

    @After
    public void tearDown() {
        server.stop();
        ServerUrls.backupServerUrl = null;
        ServerUrls.liveServerUrl = null;
    }

    @Test
    public void productsComeFromTheServerAndAPaidOrderIsVerifiedThere() throws Exception {
        BillingService service = new BillingService(app);
        List<List<SkuDetails>> answer = new ArrayList<>();
        service.querySkuDetails(Collections.singletonList("subs_weekly"), new ArrayList<>(),
                (SkuDetailsListener) (code, list) -> answer.add(list));
        BillingSteps.waitFor(() -> !answer.isEmpty());
        // Exactly one product comes back, built from the single server entry.
        assertEquals(1, answer.get(0).size());
        SkuDetails weekly = answer.get(0).get(0);
        assertEquals("subs_weekly", weekly.getSku());
        assertEquals("P1W", weekly.getSubscriptionPeriod());

        List<Integer> results = new ArrayList<>();
        service.setListener((code, token, hasToken) -> results.add(code));
        BillingClient.setAnswersPaidForTest(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        service.purchase(activity, weekly, new PurchaseSource("test_a", "fullscreen", "test", null));
        BillingSteps.waitFor(() -> !results.isEmpty());

        assertEquals(Integer.valueOf(0), results.get(0));
        // The recorded orders show that verification reached the server exactly once, and for the
        // product that was bought.
        JSONArray orders = server.list("iap_orders");
        assertEquals(1, orders.length());
        assertEquals("subs_weekly", orders.getJSONObject(0).getString("productId"));
        assertTrue(BillingService.hasActiveSubscription(app));
    }
}
