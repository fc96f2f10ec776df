package p10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.gallery.TestMediaStore;
import com.belsaren.quanodor.gallery.model.MediaSelectConfig;
import com.belsaren.quanodor.gallery.model.Picture;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import defPackage.GalleryActivity;
import quanodor.GalleryDataManager;

/** J34: the media picker as the community's pick-media callback opens it; a pick goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void resetStatics() throws Exception {
        Field instance = GalleryDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        resetStatics();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void tearDown() throws Exception {
        Glide.tearDown();
        resetStatics();
    }

    @Test
    public void showsTheMediaStorePicturesAndReturnsThePick() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File camera = new File(tmp.getRoot(), "DCIM/Camera");
        TestMediaStore.addImage(context, camera, "a.jpg", 1_000_000_000_000L);
        TestMediaStore.addImage(context, camera, "b.jpg", 1_600_000_000_000L);

        // what the community proxy's startLoginForResult(activity, requestCode 0, maxCount 9, isPick false) does
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryActivity.Launcher.launch(caller, new MediaSelectConfig(false, 0, 9, false, false, null, false));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(3000, started.requestCode);

        GalleryActivity picker = Robolectric.buildActivity(GalleryActivity.class, started.intent).setup().get();
        RecyclerView grid = null;
        for (int i = 0; i < 200 && (grid == null || grid.getAdapter() == null || grid.getChildCount() < 2); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            grid = picker.findViewById(R.id.recyclerView);
            if (grid != null) {
                grid.layout(0, 0, 1080, 1920);
            }
        }
        assertNotNull(grid);
        // the recent album: both pictures, newest first
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, picker.findViewById(R.id.ll_bottom_view).getVisibility());

        grid.getChildAt(0).findViewById(R.id.check_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ll_bottom_view).getVisibility());
        assertEquals("1/9", ((android.widget.TextView) picker.findViewById(R.id.tv_select_tips)).getText().toString());

        picker.findViewById(R.id.rl_select_pic).performClick();
        assertEquals(3001, shadowOf(picker).getResultCode());
        ArrayList<Picture> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("extra_default_bundle");
        assertEquals(1, picked.size());
        assertEquals(new File(camera, "b.jpg").getAbsolutePath(), picked.get(0).getPath());
        assertEquals(true, picker.isFinishing());
    }
}
