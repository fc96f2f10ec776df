/*
 * Exercises ImageDetailActivity opened with the extras the photo timeline passes, over pictures
 * registered with TestMediaStore in a temporary folder. Each test first has GalleryDataManager
 * load GalleryEvent.PHOTO and waits until the picture is known, as the album screen under the page
 * would have done. It then presses the page's buttons and reads the results: dialogs through
 * ShadowDialog, the popup menu through the application's shadow, and started intents through the
 * activity's shadow. later() separates consecutive presses so none falls inside the tap guard's
 * interval. The manager singleton is cleared by reflection around each test, and Glide is torn
 * down afterwards.
 */
package gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belsaren.quanodor.gallery.TestMediaStore;
import com.belsaren.quanodor.gallery.model.GalleryEvent;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import defPackage.ImageDetailActivity;
import quanodor.GalleryDataManager;

/** The picture detail page as the photo timeline opens it: counter, info, share, rename, edit. */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The field is private and static, so it is cleared through reflection; each test then starts
     * without pictures loaded by an earlier one.
     */
    private static void resetStatics() throws Exception {
        Field instance = GalleryDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        resetStatics();
        com.fennomex.camera.lite.AppHelper.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        Glide.tearDown();
        resetStatics();
    }

    /** The next tap comes after the tap guard's interval. */
    private static void later() {
        // Advances the main looper's clock 600 ms and runs the tasks due in that time, with no
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Polls up to 200 rounds, sleeping 20 ms and idling the main looper each time. It returns
     * quietly on timeout and leaves the check to the caller.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsThePictureAndSharesRenamesAndEditsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File camera = new File(tmp.getRoot(), "DCIM/Camera");
        TestMediaStore.addImage(context, camera, "a.jpg", 1_000_000_000_000L);
        // addImage returns the image's row id, from which the share check builds the expected
        // content URI.
        long idB = TestMediaStore.addImage(context, camera, "b.jpg", 1_600_000_000_000L);
        String b = new File(camera, "b.jpg").getAbsolutePath();
        // the album screen under it has loaded the pictures
        GalleryDataManager.getInstance().load(GalleryEvent.PHOTO, 0);
        waitFor(() -> GalleryDataManager.getInstance().getPicture(b) != null);

        // as PhotosPresenter.openPicture opens it from the photo timeline
        Intent open = new Intent(context, ImageDetailActivity.class).putExtra("showGridButton", false)
                .putExtra("isFromDCIM", true).putExtra("imagePath", b).putExtra("form_source", "photos_list");
        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, open).setup().get();
        TextView counter = detail.findViewById(R.id.image_counter);
        // The counter fills in asynchronously, so it is polled; "1/" shows b is the first picture
        // of the page's list.
        waitFor(() -> counter.getText().toString().startsWith("1/"));
        // The counter's text is the failure message, so a wrong position shows what was displayed.
        assertTrue(counter.getText().toString(), counter.getText().toString().startsWith("1/"));
        assertEquals("Photos", ((TextView) detail.findViewById(R.id.view_pager_title)).getText().toString());

        // info
        detail.findViewById(R.id.detailImage).performClick();
        // The tap on the detail button shows an info dialog; as the latest dialog, its path field
        // must hold b's absolute path.
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(b, ((TextView) info.findViewById(R.id.image_path)).getText().toString());
        info.dismiss();

        // share: the system chooser gets the picture, for a result
        later();
        detail.findViewById(R.id.shareImage).performClick();
        Intent share = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real send intent under EXTRA_INTENT. Its stream must be the
        // content URI of b's row, not a file path.
        Uri stream = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idB), stream);
        // Answering the chooser's request completes the share round trip before the next button is
        // pressed.
        shadowOf(detail).receiveResult(share, android.app.Activity.RESULT_OK, new Intent());

        // rename through the "more" menu
        later();
        detail.findViewById(R.id.more).performClick();
        // The rename entry is in a popup window outside the activity's view tree, so it is reached
        // through the application shadow's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_rename).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.input)).setText("party");
        // The confirm button starts the rename; idling runs it. Afterwards party.jpg exists with
        // b's extension and b.jpg is gone.
        name.findViewById(com.ellevan.edit.R.id.enable).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(camera, "party.jpg").exists());
        assertFalse(new File(b).exists());

        // edit: the photo editor opens on the current picture and answers to this page
        later();
        detail.findViewById(R.id.editImage).performClick();
        // The editor is started for a result, so its answer returns to this page.
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertNotNull(edit);
        assertEquals("defPackage.PhotoEditActivity", edit.getComponent().getClassName());
        assertEquals("gallery_detail_page", edit.getStringExtra("form_source"));
    }

    /**
     * Renaming to "b" names the file as it already is. An unchanged length afterwards shows the
     * file was neither lost nor rewritten.
     */
    @Test
    public void renamingAPictureToItsOwnNameKeepsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File camera = new File(tmp.getRoot(), "DCIM/Camera");
        TestMediaStore.addImage(context, camera, "b.jpg", 1_600_000_000_000L);
        File b = new File(camera, "b.jpg");
        long size = b.length();
        GalleryDataManager.getInstance().load(GalleryEvent.PHOTO, 0);
        waitFor(() -> GalleryDataManager.getInstance().getPicture(b.getAbsolutePath()) != null);
        Intent open = new Intent(context, ImageDetailActivity.class).putExtra("showGridButton", false)
                .putExtra("isFromDCIM", true).putExtra("imagePath", b.getAbsolutePath()).putExtra("form_source", "photos_list");
        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, open).setup().get();
        TextView counter = detail.findViewById(R.id.image_counter);
        waitFor(() -> counter.getText().toString().startsWith("1/"));

        later();
        detail.findViewById(R.id.more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_rename).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.input)).setText("b");
        name.findViewById(com.ellevan.edit.R.id.enable).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(size, b.length());
    }
}
