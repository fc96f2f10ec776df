/*
 * Opens DeeplinkActivity with the subscribe link, with and without a form_source extra, and checks
 * the SubscribeActivity intent it forwards.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import defPackage.DeeplinkActivity;
import defPackage.SubscribeActivity;

/** The "subscribe" deep link forwards to the subscribe page with its source. */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkActivityTest {

    private static Intent open(String source) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xapplink://com.ptu.photoeditor/subscribe"));
        // A null source leaves the extra out, which is the case the fallback covers.
        if (source != null) link.putExtra("form_source", source);
        DeeplinkActivity activity = Robolectric.buildActivity(DeeplinkActivity.class, link).setup().get();
        // The activity only forwards, so it has finished after setup.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensSubscribePageWithTheLinkSourceElseDeeplink() {
        Intent pushed = open("push");
        assertEquals(SubscribeActivity.class.getName(), pushed.getComponent().getClassName());
        assertEquals("push", pushed.getStringExtra("form_source"));
        // extra_guide_show_name is deeplink even when the source is push.
        assertEquals("deeplink", pushed.getStringExtra("extra_guide_show_name"));

        // Without a form_source on the link, deeplink is used.
        assertEquals("deeplink", open(null).getStringExtra("form_source"));
    }
}
