package p09;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.gallery.TestMediaStore;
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

import defPackage.AlbumGridFragment;
import defPackage.GalleryImageView;
import quanodor.ContentListener;
import quanodor.GalleryDataManager;

/** J39: an album's grid shows the bucket's MediaStore pictures; a tap opens the picture's detail page. */
@RunWith(RobolectricTestRunner.class)
public class AlbumGridFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The album screen as the grid sees it (SelectPhotoActivity is not in the build yet): plain browsing. */
    public static class Host extends AppCompatActivity implements ContentListener {
        @Override protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout detail = new FrameLayout(this);
            detail.setId(R.id.select_photo_detail);
            setContentView(detail);
        }
        public String getFormSource() { return "home_page"; }
        public String getStatSource() { return "home_page"; }
        public int getEditMode() { return 0; }
        public int getSourceType() { return 0; }
        public int getHostMode() { return 0; }
        public int getLimit() { return 0; }
        public boolean isShowAddButton() { return false; }
        public boolean isCameraMode() { return false; }
        public boolean isShowFormCamera() { return false; }
        public boolean isShowFormae() { return false; }
        public boolean isFromEdit() { return false; }
        public boolean isSingleSelect() { return false; }
        public boolean isPickMode() { return false; }
        public boolean isPickFile() { return false; }
        public boolean isPickAlbum() { return false; }
        public void update(boolean showFormCamera, boolean showFormae, int editMode, String formSource) { }
        public void openAlbum(String name, long bucketId, boolean showFormCamera, boolean showFormae, int editMode, View view) { }
        public void openAllPhotos(boolean showFormCamera, boolean showFormae, int editMode, String formSource) { }
        public void onAdStateChanged(boolean changed) { }
    }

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
        Glide.tearDown();
        resetStatics();
    }

    @Test
    public void showsTheAlbumsPicturesAndATapOpensTheDetailPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File camera = new File(tmp.getRoot(), "DCIM/Camera");
        File other = new File(tmp.getRoot(), "Download");
        TestMediaStore.addImage(context, camera, "a.jpg", 1_000_000_000_000L);
        TestMediaStore.addImage(context, camera, "b.jpg", 1_600_000_000_000L);
        TestMediaStore.addImage(context, other, "c.jpg", 1_700_000_000_000L);
        long bucketId = camera.getAbsolutePath().hashCode();

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // as SelectPhotoActivity.openAlbum opens an album
        AlbumGridFragment grid = new AlbumGridFragment();
        Bundle args = new Bundle();
        args.putString("bucket", "Camera");
        args.putLong("bucketID", bucketId);
        args.putString("form_source", "home_page");
        grid.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(R.id.select_photo_detail, grid).addToBackStack(null).commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView photos = host.findViewById(R.id.galleryGrid);
        for (int i = 0; i < 200 && (photos.getAdapter() == null || photos.getChildCount() < 2
                || !((GalleryImageView) photos.getChildAt(0).findViewById(R.id.grid_image)).getImageLoadingStatus()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            photos.layout(0, 0, 1080, 1920);
        }
        assertNotNull(photos.getAdapter());
        // only the album's pictures, newest first
        assertEquals(2, photos.getAdapter().getItemCount());

        photos.getChildAt(0).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals("defPackage.ImageDetailActivity", next.getComponent().getClassName());
        assertEquals(new File(camera, "b.jpg").getAbsolutePath(), next.getStringExtra("imagePath"));
        assertEquals("Camera", next.getStringExtra("bucketName"));
        assertEquals(bucketId, next.getLongExtra("bucketID", 0));
        assertEquals("gallery_page", next.getStringExtra("form_source"));
    }
}
