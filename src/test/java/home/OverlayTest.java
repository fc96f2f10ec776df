/*
 * Robolectric tests of the unlock overlay: an overlay card list is written as JSON under the app's
 * files folder, a screen broadcast is sent, and the test checks whether OverlayActivity is
 * started. One test taps the card, expects its link to open StoryCategoryActivity and the card to
 * finish, then sees that a second unlock starts nothing. Another sets a time window that excludes
 * the current hour. The third checks that screen-on starts StarterService.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.ellevan.activity.StoryCategoryActivity;
import com.fennomex.camera.lite.outoverlay.OverlayInfo;
import com.ptu.photoeditor.R;

import defPackage.OverlayActivity;
import defPackage.StarterService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/** The unlock overlay card (ScreenStateReceiver -> OutOverlayManager -> OverlayActivity). */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    /**
     * The application that receives the broadcasts and whose shadow records started activities and
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /** The overlay cards as the cloud settings update writes them. */
    private void overlayConfig(String showTime) throws Exception {
        // The file is config/out_overlay.json under the app's files folder; missing parent folders
        // are created first.
        File file = new File(new File(app.getFilesDir(), "config"), "out_overlay.json");
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            // One card with an empty image URL, a link to the story category page and the given
            // show_time window; show_date is empty and no notification is requested.
            w.write("[{\"title\":\"stories\",\"content\":\"New stories\",\"img_url\":\"\","
                    + "\"deep_link\":\"xapplink://com.ptu.photoeditor/story_category\",\"show_time\":\"" + showTime + "\","
                    + "\"show_date\":\"\",\"with_notification\":false}]");
        }
    }

    private Intent unlock() {
        // Sends the unlock broadcast and drains the main looper so the receivers run; returns the
        // next started activity, or null when nothing was started.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void unlockShowsCardWhoseTapOpensItsLink() throws Exception {
        overlayConfig("00:00-23:59");
        Intent shown = unlock();
        assertEquals(OverlayActivity.class.getName(), shown.getComponent().getClassName());
        // The card's data travels to OverlayActivity as a parcelable under key_overlay.
        OverlayInfo info = shown.getParcelableExtra("key_overlay");
        assertEquals("stories", info.getTitle());

        OverlayActivity card = Robolectric.buildActivity(OverlayActivity.class, shown).setup().get();
        card.findViewById(R.id.iv_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StoryCategoryActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        assertTrue(card.isFinishing());

        // Shown once in its window: the next unlock shows nothing.
        assertNull(unlock());
    }

    @Test
    public void noCardOutsideItsTimeWindow() throws Exception {
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        // The window starts two hours ahead and lasts one hour, wrapping past midnight with % 24;
        // at 22:00 it is "00:00-01:00", so the current hour always falls outside it.
        overlayConfig(String.format("%02d:00-%02d:00", (hour + 2) % 24, (hour + 3) % 24));
        // A screen-off broadcast comes before the unlock, as in a real lock and unlock cycle.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(unlock());
    }

    @Test
    public void screenOnPullsUpStarterService() {
        // Screen-on alone, with no overlay file written, must still start StarterService.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(StarterService.class.getName(), started.getComponent().getClassName());
    }
}
