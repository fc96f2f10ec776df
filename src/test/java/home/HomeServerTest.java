/*
 * Robolectric tests that point the app's API base at a local StandInServer, seed it with banner or
 * template records, then build the main page, the plus page or the guide list and poll the main
 * looper until the server's data shows up. Each test starts a fresh server with port 0 in setUp
 * and publishes its URL through the ApiConfig system property. The store config gets the
 * client-info listener and a statistics sink in the same step. tearDown stops the server, clears
 * the property, resets the static tap time and tears Glide down, so no state carries into the next
 * test.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.activity.MainActivity;
import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.statistics.StatisticsImpl;
import com.fennomex.camera.lite.store.StoreConfig;
import com.fennomex.camera.lite.utils.RequestInfoUtils;
import com.ptu.photoeditor.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import defPackage.GuideDisplayListActivity;
import defPackage.PhotoPageActivity;
import defPackage.PromotionDialog;
import defPackage.TransitionLauncherKt;
import quanodor.ApiConfig;
import standin.server.StandInServer;

/** The main page's other pages on the server stand-in: the home promotion, the "plus" page, the guide list. */
@RunWith(RobolectricTestRunner.class)
public class HomeServerTest {
    /**
     * The Robolectric application shared by setUp, the permission grant and the store config.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts and before any page is built, so every page in these tests
        // reads a store config that already has its listener and statistics set.
        StoreConfig.getConfig(app).setListener(RequestInfoUtils::putClientInfo).setStatistics(new StatisticsImpl());
        server = StandInServer.start(0);
        // Set before any page is built, so the app's requests in each test go to this test's
        // server; tearDown clears it again.
        System.setProperty(ApiConfig.PROPERTY, server.url());
    }

    @After
    public void tearDown() throws Exception {
        // The tap time lives in a static field, so a tap recorded here would still be there for
        // the next test unless it is reset.
        LatestTemplatesTest.forgetLastTap();
        // Releases Glide's singleton so the next test's application starts with a fresh one.
        Glide.tearDown();
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
    }

    /**
     * Adds a banner to the server's "banners" collection and returns the stored record; the
     * activity id is type times ten (type 4 gives 40), and the publish window, in epoch seconds,
     * runs from 60 s before now to 3600 s after, so the current time falls inside it while the
     * test runs.
     */
    private JSONObject banner(int type, String title) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        return server.add("banners", new JSONObject().put("bannerType", type).put("bannerActivityId", type * 10)
                .put("title", title).put("des", title + " now").put("operationType", 0).put("link", "https://example.org/" + type)
                .put("buttonText", "Open").put("publishStart", now - 60).put("publishEnd", now + 3600));
    }

    /**
     * Checks the condition up to 200 times, sleeping 20 ms and draining the main looper each round
     * so replies posted from background threads get handled; after about 4 s it returns silently
     * and leaves the failure to the caller's assertion.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void serversHomePromotionShowsOnMainPage() throws Exception {
        banner(4, "Sale");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The start asks ace/getBannerInfo for each banner type; the dialog check runs 1 s later.
        Thread.sleep(500);
        // The real sleep above gives the banner requests time off the main thread; the looper's
        // clock is then moved on 1000 ms so the delayed dialog check runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A one-element array lets the lambda hand the dialog back, since a local captured by a
        // lambda must be effectively final.
        Dialog[] shown = new Dialog[1];
        waitFor(() -> {
            // Keeps the last PromotionDialog that is still showing among every dialog Robolectric
            // has recorded.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof PromotionDialog && d.isShowing()) shown[0] = d;
            return shown[0] != null;
        });
        assertNotNull("promotion dialog from the server", shown[0]);
    }

    @Test
    public void plusPageShowsServersFilterAndCartoonTemplates() throws Exception {
        // Granted before PhotoPageActivity is built, so the page starts as it would for a user who
        // already allowed photo and video access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Two filter templates under the first classify id and one cartoon under the second;
        // interleaved, this gives f1, c1, f2 and one gap, which is the count of 4 asserted below.
        server.add("templates", new JSONObject().put("id", "f1").put("classifyId", 10020498L).put("name", "Film"));
        server.add("templates", new JSONObject().put("id", "f2").put("classifyId", 10020498L).put("name", "Mono"));
        server.add("templates", new JSONObject().put("id", "c1").put("classifyId", 10020499L).put("name", "Toon"));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records started activities, so the intent is read back from the shadow
        // and the plus page is built from it by hand.
        TransitionLauncherKt.startWithTransition(main);
        Intent plus = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoPageActivity.class.getName(), plus.getComponent().getClassName());
        PhotoPageActivity page = Robolectric.buildActivity(PhotoPageActivity.class, plus).setup().get();
        RecyclerView templates = page.findViewById(R.id.rv_filter_template);
        waitFor(() -> templates.getAdapter().getItemCount() > 0);
        // Filters on the even places, cartoons on the odd ones, a gap where the cartoons run out.
        assertEquals(4, templates.getAdapter().getItemCount());

        // A filter opens the cutout editor on it; the tap is logged with the template, as the first commit logs it.
        LatestTemplatesTest.forgetLastTap();
        // Measuring and laying out the list at 1080 by 800 makes the RecyclerView create child
        // views; before that, getChildAt(0) has nothing to return.
        templates.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        templates.layout(0, 0, 1080, 800);
        // Child 0 is adapter position 0, the filter f1.
        templates.getChildAt(0).performClick();
        assertEquals("defPackage.CutoutEditActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The analytics client's recorded events, oldest first, so the last entry is the event the
        // tap logged.
        java.util.List<String> events = org.alex.analytics.a.events();
        String logged = events.get(events.size() - 1);
        assertTrue(logged, logged.contains("name_s=cl_create") && logged.contains("type_s=filter") && logged.contains("id_s=f1"));
        // The tap's event must not carry a source parameter at all.
        assertFalse(logged, logged.contains("from_source_s"));
    }

    @Test
    public void guideListShowsServersCourseBanners() throws Exception {
        banner(2, "Cut out a pet");
        banner(2, "Make a collage");
        banner(4, "Sale");
        GuideDisplayListActivity guide = Robolectric.buildActivity(GuideDisplayListActivity.class).setup().get();
        RecyclerView list = guide.findViewById(R.id.rv_listView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
