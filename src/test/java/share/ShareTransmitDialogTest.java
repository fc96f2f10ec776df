/*
 * Opens ShareTransmitDialog as CommunityMediaView does, with post id 42 and LINK, and lays out its
 * row of apps. Clicking WhatsApp while it is not installed shows a toast and starts nothing. Once
 * the package is installed, the same row sends LINK to its ContactPicker. The "More" row wraps an
 * intent carrying LINK in an ACTION_CHOOSER.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ptu.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import quanodor.ShareTransmitDialog;

/** A community post's share sheet, opened as the post view's share button opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShareTransmitDialogTest {
    /**
     * Passed to the dialog as the share link and expected back as EXTRA_TEXT of every intent sent.
     */
    private static final String LINK = "https://share.example.org/p/42";

    @Test
    public void appRowSendsThePostLinkOrSaysTheAppIsMissing() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // CommunityMediaView: post id, its share link, the page's source, no forward input.
        ShareTransmitDialog sheet = new ShareTransmitDialog("42", null, LINK, false, true, "community_detail",
                false, false, null);
        sheet.showIn(host, null);
        // Lets the fragment commit so getView() returns the sheet's view.
        shadowOf(Looper.getMainLooper()).idle();
        View root = sheet.getView();
        assertEquals(View.GONE, root.findViewById(R.id.cl_transmit_input).getVisibility());
        RecyclerView apps = root.findViewById(R.id.rv_share_transmit);
        // Width exactly 1080 and height at most 600; without a layout the list has no child views
        // for getChildAt.
        apps.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        apps.layout(0, 0, 1080, 600);

        // Snapchat, WhatsApp, More. WhatsApp is not installed: a toast names it, nothing starts.
        apps.getChildAt(1).performClick();
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // With the package installed in the shadow package manager, the same row now sends instead
        // of toasting.
        shadowOf(host.getPackageManager()).installPackage(whatsapp);
        apps.getChildAt(1).performClick();
        Intent sent = shadowOf(host).getNextStartedActivity();
        // The intent names the component explicitly rather than relying on a resolver.
        assertEquals("com.whatsapp.ContactPicker", sent.getComponent().getClassName());
        assertEquals(LINK, sent.getStringExtra(Intent.EXTRA_TEXT));

        // "More" offers the link to any app through the chooser.
        apps.getChildAt(2).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(LINK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
