/*
 * Builds MainActivity with Robolectric after preparing either the cloud recommendation config or a
 * cached promotion response, then checks which dialog the main page shows. No service runs here,
 * so recommendConfig writes gamely_play.json and then calls GamelyPlayHelper.onFileUpdated itself.
 * mainAfter creates the activity and advances the main looper by a chosen time, so posts delayed
 * by up to that long run before the assertions. Each test first registers the store's client-info
 * listener and statistics, and afterwards tears Glide down.
 */
package home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import com.belsaren.quanodor.free.activity.MainActivity;
import com.bumptech.glide.Glide;
import com.camera.lite.business.promotion.PromotionConfig;
import com.fennomex.camera.lite.statistics.StatisticsImpl;
import com.fennomex.camera.lite.store.StoreConfig;
import com.fennomex.camera.lite.utils.GamelyPlayHelper;
import com.fennomex.camera.lite.utils.RequestInfoUtils;

import defPackage.PromotionDialog;
import quanodor.CacheManager;
import quanodor.FileHashUtils;
import quanodor.SpHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/** The main page's dialogs: home promotion (1004), first-page recommendation (1009), exit recommendation (back). */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void registerStoreHeader() {
        // Registered before every test, so requests the activity makes through the store config
        // carry client info and statistics.
        StoreConfig.getConfig(app).setListener(RequestInfoUtils::putClientInfo).setStatistics(new StatisticsImpl());
    }

    @After
    public void tearDown() {
        // Resets Glide's shared instance so the next test's activity starts without this one's
        // state.
        Glide.tearDown();
    }

    /** The recommendation config as the cloud update writes it, then its update event. */
    private void recommendConfig(int firstPage, int exitApp) throws Exception {
        // The flags switch the first-page and exit recommendations. Either way the file holds one
        // item "r1", with a 3-day interval and a maximum of 3 showings for the home page.
        File file = new File(new File(app.getFilesDir(), "config"), "gamely_play.json");
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write("{\"data\":[{\"id\":\"r1\",\"deepLink\":\"https://example.org/r1\",\"title\":\"Try\","
                    + "\"imgUrl\":\"\",\"percent\":\"90%\",\"buttonContent\":\"Go\"}],"
                    + "\"home_page\":{\"enable\":" + firstPage + ",\"interval_date\":3,\"max_count\":3},"
                    + "\"exit_app\":{\"enable\":" + exitApp + "}}");
        }
        GamelyPlayHelper.INSTANCE.onFileUpdated("gamely_play.json");
    }

    /**
     * idleFor moves the looper clock forward by millis and runs every task due by then. With 0,
     * only tasks already due run.
     */
    private static MainActivity mainAfter(long millis) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return main;
    }

    @Test
    public void cachedPromotionShowsOnMainPage() throws Exception {
        recommendConfig(0, 0);
        // Seconds, matching publishStart and publishEnd; the window runs from a minute ago to an
        // hour ahead, so it covers now.
        long now = System.currentTimeMillis() / 1000;
        // The key hashes the request URL plus "-4". The test relies on the promotion request
        // reading its cached response under this same key.
        String key = FileHashUtils.hash((PromotionConfig.INSTANCE.getRequestUrl() + "-4").getBytes());
        CacheManager.getInstance(app).put(key, "{\"list\":[{\"bannerActivityId\":7,\"title\":\"Sale\",\"des\":\"Half off\","
                + "\"operationType\":0,\"link\":\"https://example.org/p\",\"buttonText\":\"Open\","
                + "\"publishStart\":" + (now - 60) + ",\"publishEnd\":" + (now + 3600) + "}]}");
        mainAfter(1000);
        Dialog shown = null;
        // Up to 200 rounds of 10 ms, looking for a PromotionDialog that is currently showing.
        for (int i = 0; i < 200 && shown == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof PromotionDialog && d.isShowing()) shown = d;
            }
        }
        assertNotNull("promotion dialog", shown);
    }

    @Test
    public void firstPageRecommendationShows() throws Exception {
        recommendConfig(1, 0);
        MainActivity main = mainAfter(1000);
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("GameFirstPageRecommend");
        assertNotNull(f);
        assertTrue(f.getDialog().isShowing());
    }

    @Test
    public void firstPageRecommendationWaitsItsIntervalDays() throws Exception {
        recommendConfig(1, 0);
        // Last shown five hours ago; the interval is 3 days.
        SpHelper.putLong("gamely_play_sp", app, "key_sp_first_page_last_date", System.currentTimeMillis() - 5 * 3600_000L);
        MainActivity main = mainAfter(1000);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("GameFirstPageRecommend"));
    }

    @Test
    public void backShowsExitRecommendation() throws Exception {
        recommendConfig(0, 1);
        MainActivity main = mainAfter(0);
        // The tap guard (ClickUtils) keeps its last time statically across tests: the user presses back an hour later.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // Both the down and the up event are sent, making a complete back press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ExitAppDialogFragment");
        assertNotNull(f);
        assertTrue(f.getDialog().isShowing());
        // The back press shows the dialog instead of finishing the activity.
        assertTrue(!main.isFinishing());
    }
}
