/*
 * Drives a screenshot from detection to the editor. The test resets ScreenshotNotifier's singleton
 * by reflection and adds one image to the test MediaStore in a Screenshots folder. It empties the
 * running-process list and calls checkScreenshotsAndNotify, expecting a preview launch with the
 * file's path and a stored LastScreenshotsTime. In the preview, share starts a for-result intent
 * wrapping ACTION_SEND with the image's MediaStore URI, and crop opens PhotoEditActivity and
 * finishes. A repeated check starts nothing, and a screenshot added after a pause is previewed.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.os.Looper;

import com.belsaren.quanodor.gallery.TestMediaStore;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

import defPackage.PhotoEditActivity;
import defPackage.ScreenShotActivity;
import quanodor.ScreenshotNotifier;

/** A screenshot taken while the app is in the background opens the floating preview; share, then a tool opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotActivityTest {

    @After
    public void tearDown() {
        // Releases the image loader the preview used, so the next test builds its own.
        Glide.tearDown();
    }

    @Test
    public void screenshotOpensPreviewThatSharesAndOpensEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without these permissions the media query the notifier makes would be refused.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // The notifier is a singleton holding the application of its first use: start from this test's.
        Field instance = ScreenshotNotifier.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the receiver is null; the next getInstance() builds a fresh
        // notifier bound to this test's application.
        instance.set(null, null);
        TestMediaStore.install();
        File shots = new File(app.getExternalFilesDir(null), "Screenshots");
        // The returned row id builds the content URI the share step is expected to send.
        long id = TestMediaStore.addImage(app, shots, "Screenshot_1.png", System.currentTimeMillis());
        // No running process is reported, which is how the app counts as in the background here.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());

        // GalleryDataManager's call when the MediaStore changes.
        ScreenshotNotifier.getInstance().checkScreenshotsAndNotify(Looper.getMainLooper());

        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenShotActivity.class.getName(), preview.getComponent().getClassName());
        String path = new File(shots, "Screenshot_1.png").getAbsolutePath();
        assertEquals(path, preview.getStringExtra("img_path"));
        // The default of -1 is returned only if the time was never written, so a positive value
        // proves the check stored it.
        assertTrue(app.getSharedPreferences("AceNofity", Context.MODE_PRIVATE).getLong("LastScreenshotsTime", -1) > 0);

        ScreenShotActivity activity = Robolectric.buildActivity(ScreenShotActivity.class, preview).setup().get();
        // Lets work the preview posted while being created run before its buttons are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_share).performClick();
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, share.requestCode);
        // The ACTION_SEND is not started directly; it travels inside the started intent's
        // EXTRA_INTENT.
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a content URI built from the MediaStore id, not the file path.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.iv_crop).performClick();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(path, editor.getStringExtra("image_path"));
        assertEquals(10010, editor.getIntExtra("extra_menu_id", 0));
        assertTrue(editor.getBooleanExtra("extra_screen_shot_from", false));
        assertTrue(activity.isFinishing());

        // The next check finds the same screenshot: no second preview. A later screenshot shows itself.
        shadowOf(app).clearNextStartedActivities();
        ScreenshotNotifier.getInstance().checkScreenshotsAndNotify(Looper.getMainLooper());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // Waits over a second so the second image's timestamp is clearly later than the first's.
        Thread.sleep(1100);
        TestMediaStore.addImage(app, shots, "Screenshot_2.png", System.currentTimeMillis());
        ScreenshotNotifier.getInstance().checkScreenshotsAndNotify(Looper.getMainLooper());
        assertEquals(new File(shots, "Screenshot_2.png").getAbsolutePath(), shadowOf(app).getNextStartedActivity().getStringExtra("img_path"));
    }
}
