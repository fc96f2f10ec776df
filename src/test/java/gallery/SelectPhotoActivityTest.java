/*
 * Opens SelectPhotoActivity either from its deep link through DeepLinkRouterActivity or from
 * MainActivity's floating menu, over pictures registered with TestMediaStore. It checks the tabs,
 * the timeline adapter's order, and the intent a picture tap starts. timeline() polls until the
 * first pager page's list holds a Picture, and firstPicture skips non-picture rows so taps land on
 * a picture. Around each test the manager singleton and the click guard are reset by reflection.
 * CutoutEditActivity's last launch time is also set two seconds back.
 */
package gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belsaren.quanodor.free.activity.MainActivity;
import com.belsaren.quanodor.gallery.TestMediaStore;
import com.fennomex.camera.lite.statistics.StatisticsImpl;
import com.fennomex.camera.lite.store.StoreConfig;
import com.fennomex.camera.lite.utils.RequestInfoUtils;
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
import java.time.Duration;

import defPackage.DeepLinkRouterActivity;
import defPackage.ImageDetailActivity;
import defPackage.SelectPhotoActivity;
import quanodor.GalleryDataManager;
import quanodor.GalleryTimelineAdapter;
import quanodor.GuideView;

/** The album screen from its deep link: the tabs, the photo timeline from the MediaStore, a tap opens the picture. */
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
        // CutoutEditActivity refuses a launch within 1.5 s of the last one, kept in a static field.
        Field lastLaunch = defPackage.CutoutEditActivity.class.getDeclaredField("lastClickTime");
        lastLaunch.setAccessible(true);
        // 2000 ms back is already past the 1.5 s window, so the cutout launch in the second test
        // is not refused.
        lastLaunch.setLong(null, System.currentTimeMillis() - 2000);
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
        // Four tabs: Photos first and the albums tab last.
        assertEquals(4, tabs.getTabCount());
        assertEquals(album.getString(com.ellevan.edit.R.string.photos), tabs.getTabAt(0).getText().toString());
        assertEquals(album.getString(com.ellevan.edit.R.string.album_title), tabs.getTabAt(3).getText().toString());

        // the timeline tab: the pictures grouped by date, newest first
        RecyclerView timeline = timeline(album);
        GalleryTimelineAdapter adapter = (GalleryTimelineAdapter) timeline.getAdapter();
        // The timeline mixes grouping rows with pictures, so the first Picture position is
        // searched for; -1 means none arrived in time.
        int first = firstPicture(adapter);
        assertTrue("no picture on the timeline", first >= 0);
        // b is newer than a, so it is the first picture on a newest-first timeline.
        assertEquals(new File(camera, "b.jpg").getAbsolutePath(), ((Picture) adapter.getItemAt(first)).getPath());

        tap(timeline, first);
        Intent detail = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(new File(camera, "b.jpg").getAbsolutePath(), detail.getStringExtra("imagePath"));
        assertTrue(detail.getBooleanExtra("isFromDCIM", false));
    }

    /**
     * A null adapter gives -1, which keeps timeline() polling instead of failing.
     */
    private static int firstPicture(GalleryTimelineAdapter adapter) {
        for (int p = 0; adapter != null && p < adapter.getItemCount(); p++) {
            if (adapter.getItemAt(p) instanceof Picture) return p;
        }
        return -1;
    }

    /** The photos tab's list, once the pictures are on it. */
    private static RecyclerView timeline(SelectPhotoActivity album) throws InterruptedException {
        ViewPager pager = album.findViewById(R.id.select_photo_pager);
        RecyclerView timeline = null;
        // Only page 0, the photos tab, is inspected. Each round lays that page out so its list
        // exists and is bound, and the loop stops once the list holds a picture or after 200
        // rounds.
        for (int i = 0; i < 200 && (timeline == null || firstPicture((GalleryTimelineAdapter) timeline.getAdapter()) < 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            pager.getChildAt(0).layout(0, 0, 1080, 1920);
            timeline = pager.getChildAt(0).findViewById(com.ellevan.edit.R.id.recyclerView);
        }
        // A final layout binds view holders, so tap can find the one at a given position.
        timeline.layout(0, 0, 1080, 1920);
        return timeline;
    }

    private static void tap(RecyclerView timeline, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // is why timeline() lays the list out before returning.
        timeline.findViewHolderForAdapterPosition(position).itemView.findViewById(com.ellevan.edit.R.id.image_view).performClick();
    }

    @Test
    public void homeCutoutEntryShowsTheGuideFirstAndAPickGoesToTheCutoutEditor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File camera = new File(tmp.getRoot(), "DCIM/Camera");
        TestMediaStore.addImage(context, camera, "a.jpg", 1_000_000_000_000L);
        // The store config's listener and statistics are set before MainActivity is built,
        // matching what the app's start sets up.
        StoreConfig.getConfig(context).setListener(RequestInfoUtils::putClientInfo).setStatistics(new StatisticsImpl());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Entry 0 is the home cutout entry. The album screen it starts must show the cutout guide
        // and hand the picked picture to CutoutEditActivity.
        main.handleFloatingMenuClick(0);

        SelectPhotoActivity album = Robolectric.buildActivity(SelectPhotoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView timeline = timeline(album);
        GalleryTimelineAdapter adapter = (GalleryTimelineAdapter) timeline.getAdapter();
        // 600 ms of looper time lets the guide appear and the click guard's interval pass before
        // any tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // the first visit shows the cutout guide over the album; back closes the guide, not the album
        GuideView guide = find(album.getWindow().getDecorView());
        assertTrue(guide != null && guide.isShown());
        album.onBackPressed();
        assertFalse(guide.isShown());
        assertFalse(album.isFinishing());

        tap(timeline, firstPicture(adapter));
        Intent cutout = shadowOf(album).getNextStartedActivity();
        assertEquals("defPackage.CutoutEditActivity", cutout.getComponent().getClassName());
        // a.jpg is the only picture, so it is the one handed over under image_path.
        assertEquals(new File(camera, "a.jpg").getAbsolutePath(), cutout.getStringExtra("image_path"));
    }

    /**
     * Depth-first search of the view tree, returning the first GuideView found or null.
     */
    private static GuideView find(View view) {
        if (view instanceof GuideView) return (GuideView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GuideView found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
