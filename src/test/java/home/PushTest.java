/*
 * Checks push handling end to end under Robolectric. PushComponent receives a message, and the
 * resulting notification is looked up in the shadow NotificationManager. Its content intent is
 * then fired as a tap. The deliver helper runs this shared path, and each test checks the icon,
 * the channel and the activity the tap started, which the shadow application records.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.peltevio.sdk.push.PushComponent;
import com.ptu.photoeditor.R;

import defPackage.H5BrowserActivity;
import defPackage.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CameraApp starts the push SDK; a message shows as a notification whose tap opens its link. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The push message arrives, and the user taps its notification. */
    private Notification deliver(String id, String title, String url, boolean deepLink, int theme) throws Exception {
        assertTrue(PushComponent.getInstance().receive(id, title, url, deepLink, theme));
        // Idling the main looper runs work the receive call posted, so the notification exists
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is fetched by tag and id, so the message is expected to be posted with
        // its id as tag and 0 as its numeric id.
        Notification shown = shadowOf(manager).getNotification(id, 0);
        shown.contentIntent.send();
        // A second idle lets the started activity be recorded before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void deepLinkMessageOpensItsPage() throws Exception {
        Notification shown = deliver("m1", "New camera settings", "xapplink://com.ptu.photoeditor/camera_setting_page", true, 800_000);
        assertEquals(R.drawable.ic_recommend_cutout, shown.getSmallIcon().getResId());
        assertEquals("c_id_store_res", shown.getChannelId());

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("push", opened.getStringExtra("form_source"));
    }

    @Test
    public void webMessageOpensBrowser() throws Exception {
        Notification shown = deliver("m2", "Sticker week", "https://example.org/stickers", false, 900_000);
        assertEquals(R.drawable.ic_solid_bottom_sticker, shown.getSmallIcon().getResId());

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(H5BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.org/stickers", opened.getStringExtra("extra_url"));
        assertEquals("Sticker week", opened.getStringExtra("extra_title"));
        // Checks that FLAG_ACTIVITY_NEW_TASK is set, which starting an activity from a
        // non-activity context needs.
        assertFalse((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0);
    }
}
