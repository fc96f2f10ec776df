package p09;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belsaren.quanodor.gallery.TestMediaStore;
import com.belsaren.quanodor.gallery.model.Picture;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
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

import defPackage.DeepLinkRouterActivity;
import defPackage.ImageDetailActivity;
import defPackage.SelectPhotoActivity;
import quanodor.GalleryDataManager;
import quanodor.GalleryTimelineAdapter;

/** J38: the album screen from its deep link: the tabs, the photo timeline from the MediaStore, a tap opens the picture. */
@RunWith(RobolectricTestRunner.class)
public class SelectPhotoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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
        com.fennomex.camera.lite.AppHelper.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        Glide.tearDown();
        resetStatics();
    }

    @Test
    public void deepLinkOpensTheTabsAndATimelineTapOpensThePicture() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File camera = new File(tmp.getRoot(), "DCIM/Camera");
        TestMediaStore.addImage(context, camera, "a.jpg", 1_000_000_000_000L);
        TestMediaStore.addImage(context, camera, "b.jpg", 1_600_000_000_000L);

        DeepLinkRouterActivity router = Robolectric.buildActivity(DeepLinkRouterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("xapplink://com.ptu.photoeditor/gallery_page"))).setup().get();
        Intent open = shadowOf(router).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), open.getComponent().getClassName());

        SelectPhotoActivity album = Robolectric.buildActivity(SelectPhotoActivity.class, open).setup().get();
        TabLayout tabs = album.findViewById(R.id.select_photo_tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals(album.getString(com.ellevan.edit.R.string.photos), tabs.getTabAt(0).getText().toString());
        assertEquals(album.getString(com.ellevan.edit.R.string.album_title), tabs.getTabAt(3).getText().toString());

        // the timeline tab: the pictures grouped by date, newest first
        ViewPager pager = album.findViewById(R.id.select_photo_pager);
        RecyclerView timeline = null;
        GalleryTimelineAdapter adapter = null;
        int first = -1;
        for (int i = 0; i < 200 && first < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            pager.getChildAt(0).layout(0, 0, 1080, 1920);
            timeline = pager.getChildAt(0).findViewById(com.ellevan.edit.R.id.recyclerView);
            adapter = (GalleryTimelineAdapter) timeline.getAdapter();
            for (int p = 0; adapter != null && p < adapter.getItemCount() && first < 0; p++) {
                if (adapter.getItemAt(p) instanceof Picture) first = p;
            }
        }
        assertTrue("no picture on the timeline", first >= 0);
        assertEquals(new File(camera, "b.jpg").getAbsolutePath(), ((Picture) adapter.getItemAt(first)).getPath());

        timeline.layout(0, 0, 1080, 1920);
        View cell = timeline.findViewHolderForAdapterPosition(first).itemView;
        cell.findViewById(com.ellevan.edit.R.id.image_view).performClick();
        Intent detail = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(new File(camera, "b.jpg").getAbsolutePath(), detail.getStringExtra("imagePath"));
        assertTrue(detail.getBooleanExtra("isFromDCIM", false));
    }
}
