/*
 * Robolectric tests of the photo preview screen opened with fromtype "ALLPICTURE" over a test
 * media store. The activity loads its picture list on a worker thread, so waitForPager alternates
 * sleeps with main-looper runs until the pager gets an adapter. tapSelect advances the looper
 * clock a second before tapping select. The result set on back press carries the selected paths
 * under "extra_data".
 */
package defPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both annotations are present, so this reset runs before and after each test.
     */
    @Before
    @After
    public void tearDown() throws Exception {
        Glide.tearDown();
        // the click debounce keeps the last tap time of a test's clock: clear it around each test
        java.lang.reflect.Field last = com.fennomex.camera.lite.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1L);
    }

    /** The list loads on a worker thread and reaches the pager through the main looper. */
    private static void waitForPager(PhotoPreviewActivity activity) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.preview_pager);
        // At most 100 tries of 20 ms each, about 2 s, before the assertion fails.
        for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(pager.getAdapter());
    }

    private static void tapSelect(Activity activity) {
        // Moves the looper clock a full second so the tap falls outside the debounce window of the
        // previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.select_btn).performClick();
    }

    @Test
    public void selectsTheShownPictureWithinTheLimitAndReturnsTheSelection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File camera = new File(tmp.getRoot(), "DCIM/Camera");
        TestMediaStore.addImage(context, camera, "a.jpg", 1_000_000_000_000L);
        TestMediaStore.addImage(context, camera, "b.jpg", 1_600_000_000_000L);
        String a = new File(camera, "a.jpg").getPath();
        String b = new File(camera, "b.jpg").getPath();

        // Opens on picture a; an extra_arg1 of 1 matches the one-photo limit the toast reports
        // later, and the empty extra_data means nothing starts selected.
        Intent intent = new Intent(context, PhotoPreviewActivity.class)
                .putExtra("fromtype", "ALLPICTURE")
                .putExtra("imagepath", a)
                .putExtra("extra_arg1", 1)
                .putStringArrayListExtra("extra_data", new ArrayList<>());
        ActivityController<PhotoPreviewActivity> controller = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup();
        PhotoPreviewActivity activity = controller.get();
        waitForPager(activity);
        ViewPager pager = activity.findViewById(R.id.preview_pager);
        // newest first: b, then a, and it opens on the picture asked for
        assertEquals(2, pager.getAdapter().getCount());
        // b has the later date, so it sits at index 0 and the requested picture a sits at 1.
        assertEquals(1, pager.getCurrentItem());

        tapSelect(activity);
        TextView count = activity.findViewById(R.id.preview_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1", count.getText().toString());

        pager.setCurrentItem(0, false);
        // b is not selected, so the counter hides.
        assertEquals(View.GONE, count.getVisibility());
        // A second pick would go past the limit of 1, so it is refused with a toast and the
        // counter stays hidden.
        tapSelect(activity);
        assertEquals("You can select up to 1 photos", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, count.getVisibility());

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only a is returned, since the refused pick of b never joined the selection.
        assertEquals(Arrays.asList(a), shadowOf(activity).getResultIntent().getStringArrayListExtra("extra_data"));
        controller.pause().stop().destroy();
    }

    @Test
    public void selectWithoutAStartPictureReturnsTheShownOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File camera = new File(tmp.getRoot(), "DCIM/Camera");
        TestMediaStore.addImage(context, camera, "b.jpg", 1_600_000_000_000L);
        // No start picture and no limit are given, so the pager shows index 0 and that picture is
        // the one returned.
        Intent intent = new Intent(context, PhotoPreviewActivity.class).putExtra("fromtype", "ALLPICTURE");
        PhotoPreviewActivity activity = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        waitForPager(activity);

        tapSelect(activity);
        activity.onBackPressed();
        assertEquals(Arrays.asList(new File(camera, "b.jpg").getPath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("extra_data"));
    }
}
