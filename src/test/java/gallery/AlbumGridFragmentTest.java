/*
 * Checks the album grid against images registered with TestMediaStore under a temporary folder.
 * The first test reaches the grid through the deep-link route into SelectPhotoActivity; the second
 * calls GalleryDataManager directly. Waits are polls: sleeping real time lets loader threads run,
 * and idling the main looper delivers their results, with 200 rounds of about 20 ms as the limit.
 * setUp and tearDown clear the manager's singleton and the click guard's last-click time by
 * reflection so no state carries between tests. Glide is torn down after each test.
 */
package gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;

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

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import defPackage.DeepLinkRouterActivity;
import defPackage.SelectPhotoActivity;
import defPackage.GalleryImageView;
import quanodor.GalleryDataManager;

/** An album's grid shows the bucket's MediaStore pictures; a tap opens the picture's detail page. */
@RunWith(RobolectricTestRunner.class)
public class AlbumGridFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both fields are private statics, hence reflection. Clearing instance drops any pictures
     * loaded by an earlier test, and resetting lastClickTime keeps an earlier tap from blocking
     * the first one here.
     */
    private static void resetStatics() throws Exception {
        Field instance = GalleryDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field last = com.fennomex.camera.lite.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1L);
    }

    @Before
    public void setUp() throws Exception {
        resetStatics();
        // as the app's start does (Common -> ConfigManager.getInstance): the ad checks read it
        com.fennomex.camera.lite.AppHelper.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Drops Glide's singleton so the next test builds one against its own application.
        Glide.tearDown();
        resetStatics();
    }

    @Test
    public void showsTheAlbumsPicturesAndATapOpensTheDetailPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File camera = new File(tmp.getRoot(), "DCIM/Camera");
        File other = new File(tmp.getRoot(), "Download");
        // a is older than b, and c is the newest but lies in Download. The Camera album therefore
        // holds only a and b, with b first.
        TestMediaStore.addImage(context, camera, "a.jpg", 1_000_000_000_000L);
        TestMediaStore.addImage(context, camera, "b.jpg", 1_600_000_000_000L);
        TestMediaStore.addImage(context, other, "c.jpg", 1_700_000_000_000L);
        // The expected bucket id is the Java hash of the folder's absolute path, widened to long,
        // and the bucketID extra is compared with it.
        long bucketId = camera.getAbsolutePath().hashCode();

        // the album screen from its deep link, on its albums tab
        DeepLinkRouterActivity router = Robolectric.buildActivity(DeepLinkRouterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("xapplink://com.ptu.photoeditor/select_photo"))).setup().get();
        SelectPhotoActivity host = Robolectric.buildActivity(SelectPhotoActivity.class,
                shadowOf(router).getNextStartedActivity()).setup().get();
        ViewPager pager = host.findViewById(R.id.select_photo_pager);
        // Index 3 is the fourth page, the albums tab.
        pager.setCurrentItem(3);
        RecyclerView albums = null;
        View cameraAlbum = null;
        // The grid view exists only once the albums page is created, hence the null check. Each
        // round lays the list out so its rows are bound before their names are read.
        for (int i = 0; i < 200 && cameraAlbum == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            albums = host.findViewById(R.id.album_grid_view);
            if (albums == null) continue;
            albums.layout(0, 0, 1080, 1920);
            for (int c = 0; c < albums.getChildCount(); c++) {
                TextView name = albums.getChildAt(c).findViewById(R.id.album_name);
                if (name != null && "Camera".contentEquals(name.getText())) cameraAlbum = albums.getChildAt(c);
            }
        }
        assertNotNull("no Camera album", cameraAlbum);
        cameraAlbum.performClick();
        // the next tap comes after the tap guard's interval
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));

        RecyclerView photos = host.findViewById(R.id.galleryGrid);
        // Besides a bound adapter with two rows, this waits until the first cell's image has
        // loaded. It stops after 200 rounds either way and leaves the failure to the assertions.
        for (int i = 0; i < 200 && (photos.getAdapter() == null || photos.getChildCount() < 2
                || !((GalleryImageView) photos.getChildAt(0).findViewById(R.id.grid_image)).getImageLoadingStatus()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            photos.layout(0, 0, 1080, 1920);
        }
        assertNotNull(photos.getAdapter());
        // only the album's pictures, newest first
        assertEquals(2, photos.getAdapter().getItemCount());

        // Child 0 is b, the newer of the two, because the grid runs newest first.
        photos.getChildAt(0).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(defPackage.ImageDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new File(camera, "b.jpg").getAbsolutePath(), next.getStringExtra("imagePath"));
        assertEquals("Camera", next.getStringExtra("bucketName"));
        assertEquals(bucketId, next.getLongExtra("bucketID", 0));
        assertEquals("gallery_page", next.getStringExtra("form_source"));
    }

    @Test
    public void anAlbumsItemsAreNotThoseOfTheAlbumShownBefore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File camera = new File(tmp.getRoot(), "DCIM/Camera");
        File other = new File(tmp.getRoot(), "Download");
        TestMediaStore.addImage(context, camera, "a.jpg", 1_000_000_000_000L);
        TestMediaStore.addImage(context, other, "c.jpg", 1_700_000_000_000L);
        String c = new File(other, "c.jpg").getAbsolutePath();
        GalleryDataManager dm = GalleryDataManager.getInstance();
        // Camera's grid, then the picker's pictures of Download, then Download's grid
        dm.load(GalleryEvent.ALBUMITEM, camera.getAbsolutePath().hashCode());
        waitFor(() -> dm.getAlbumItems() != null);
        dm.load(GalleryEvent.ALBUMEPICTURE, other.getAbsolutePath().hashCode());
        waitFor(() -> dm.getAlbumPictures() != null);
        dm.load(GalleryEvent.ALBUMITEM, other.getAbsolutePath().hashCode());
        // Waiting for c, not only a non-null list, matters. getAlbumItems still holds Camera's
        // result from the first load and would satisfy a plain null check at once.
        waitFor(() -> dm.getAlbumItems() != null && dm.getAlbumItems().contains(c));
        // Arrays.asList equals any list with the same elements in the same order, so a leftover
        // a.jpg from Camera fails this.
        assertEquals(Arrays.asList(c), dm.getAlbumItems());
    }

    /**
     * Gives up silently after 200 rounds of about 20 ms; callers make their own assertions
     * afterwards.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
