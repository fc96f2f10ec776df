/*
 * Drives FollowInsManager's follow dialog and its open-page calls under Robolectric, reading each
 * started intent from the application's record. showDialog() hosts the dialog in a fresh
 * FragmentActivity for the category Retro. The follow button opens the Instagram page and marks
 * the user as followed, while the close button does neither. Entries in config/cloud.prop replace
 * the page names, and the Facebook link depends on whether its app is installed and on that app's
 * version code.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import java.io.File;
import java.io.FileWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import quanodor.FollowInsManager;

/** Follow us on Instagram or Facebook; following unlocks the follow-to-unlock templates. */
@RunWith(RobolectricTestRunner.class)
public class FollowInsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private DialogFragment showDialog() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The cutout editor's callbacks open it this way for a locked template of a category.
        FollowInsManager.INSTANCE.showDialog("Retro", activity.getSupportFragmentManager(), "cutout_edit_page");
        // Idling lets any posted fragment transaction finish before the dialog is looked up by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("followIns");
    }

    @Test
    public void followingOnInstagramUnlocks() {
        assertFalse(FollowInsManager.INSTANCE.isFollowed());
        DialogFragment dialog = showDialog();
        TextView tip = dialog.requireView().findViewById(com.fennomex.camera.lite.R.id.tv_tip1);
        // The tip text includes the category passed to showDialog.
        assertEquals("Follow Retro on Instagram to unlock this template.", tip.getText().toString());

        dialog.requireView().findViewById(com.fennomex.camera.lite.R.id.ll_follow_us).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.instagram.com/_u/exampleprofile", opened.getDataString());
        // The intent is pinned to the Instagram app's package. Once the page opens the dialog is
        // dismissed, so getDialog() returns null.
        assertEquals("com.instagram.android", opened.getPackage());
        assertNull(dialog.getDialog());
        assertTrue(FollowInsManager.INSTANCE.isFollowed());
    }

    @Test
    public void closingDoesNotUnlock() {
        DialogFragment dialog = showDialog();
        dialog.requireView().findViewById(com.fennomex.camera.lite.R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(FollowInsManager.INSTANCE.isFollowed());
    }

    @Test
    public void accountNamesComeFromTheRemoteSettings() throws Exception {
        File dir = new File(app.getFilesDir(), "config");
        dir.mkdirs();
        // Each line is a key=value pair. As the two page links below show, these entries replace
        // the default account names.
        try (FileWriter w = new FileWriter(new File(dir, "cloud.prop"))) {
            w.write("WGJ0o2s=ourpage\n8H2DWSJ=ourfbpage\n");
        }
        // From Settings: no reward, only the page.
        FollowInsManager.INSTANCE.openInstagram(false);
        assertEquals("https://www.instagram.com/_u/ourpage", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        // With false, opening the page grants nothing, so isFollowed stays false.
        assertFalse(FollowInsManager.INSTANCE.isFollowed());

        FollowInsManager.INSTANCE.openFacebook();
        // No Facebook app is installed in this test, so a plain web address is opened.
        assertEquals("https://www.facebook.com/ourfbpage", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void facebookAppGetsItsOwnLinkByVersion() {
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        fb.setLongVersionCode(3002850);
        shadowOf(app.getPackageManager()).installPackage(fb);
        FollowInsManager.INSTANCE.openFacebook();
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/examplegallery",
                shadowOf(app).getNextStartedActivity().getDataString());

        fb.setLongVersionCode(3002849);
        // Installing the same package name again replaces the recorded version code.
        shadowOf(app.getPackageManager()).installPackage(fb);
        FollowInsManager.INSTANCE.openFacebook();
        assertEquals("fb://page/https://www.facebook.com/examplegallery",
                shadowOf(app).getNextStartedActivity().getDataString());
    }
}
