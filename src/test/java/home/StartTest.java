/*
 * Drives the launcher screen and the main page through Robolectric. On the first start a consent
 * panel shows; its confirm button opens MainActivity and finishes the launcher, while its exit
 * button only finishes the launcher. Building a second launcher in the same test checks that
 * consent persists. The main page test checks tab selection and the route the first floating menu
 * entry takes to the photo album.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belsaren.quanodor.free.activity.HomeTab;
import com.belsaren.quanodor.free.activity.MainActivity;
import com.belsaren.quanodor.free.activity.SplashHulkActivity;
import com.fennomex.camera.lite.statistics.StatisticsImpl;
import com.fennomex.camera.lite.store.StoreConfig;
import com.fennomex.camera.lite.utils.RequestInfoUtils;
import com.ptu.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher's consent panel, then the main page with its tabs and "+" menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The store module's request header, as the app's start steps (StoreInit, pending) register it. */
    @Before
    public void registerStoreHeader() {
        // Runs before each test so the store module has its client-info listener and statistics
        // set when the launcher and main page start.
        StoreConfig.getConfig(RuntimeEnvironment.getApplication())
                .setListener(RequestInfoUtils::putClientInfo).setStatistics(new StatisticsImpl());
    }

    private static Activity splash() {
        // setup() runs the create, start and resume steps, so the consent panel's visibility is
        // already decided when this returns.
        return Robolectric.buildActivity(SplashHulkActivity.class).setup().get();
    }

    @Test
    public void consentOpensMainPage() {
        Activity activity = splash();
        View panel = activity.findViewById(R.id.ll_privacy_dialog);
        assertEquals(View.VISIBLE, panel.getVisibility());

        activity.findViewById(R.id.tvConfirm).performClick();
        // Idling lets any posted start of the next page run before the shadow is queried.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Consent is kept: the next start does not ask again.
        Activity again = splash();
        assertEquals(View.GONE, again.findViewById(R.id.ll_privacy_dialog).getVisibility());
    }

    @Test
    public void refusingConsentLeaves() {
        Activity activity = splash();
        activity.findViewById(R.id.tvExit).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mainPageSwitchesTabsAndOpensCutoutAlbum() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HomeTab.HOME, main.getCurrentTab());
        assertTrue(main.findViewById(R.id.tab_home).isSelected());

        main.findViewById(R.id.tab_feeds).performClick();
        assertEquals(HomeTab.FEEDS, main.getCurrentTab());
        assertTrue(main.findViewById(R.id.tab_feeds).isSelected());
        // Selecting the feeds tab must also deselect the home tab.
        assertFalse(main.findViewById(R.id.tab_home).isSelected());

        // Index 0 is the first floating menu entry, which opens SelectPhotoActivity with EDIT_MODE
        // 21; the -1 fallback makes a missing extra fail the check.
        main.handleFloatingMenuClick(0);
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals("defPackage.SelectPhotoActivity", album.getComponent().getClassName());
        assertEquals(21, album.getIntExtra("EDIT_MODE", -1));
    }
}
