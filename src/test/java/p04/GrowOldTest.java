package p04;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.AppHelper;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.ptu.photoeditor.R;

import defPackage.DeepLinkRouterActivity;
import defPackage.EditActivity;
import defPackage.GrowOldRouterActivity;
import quanodor.CameraFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** J19: the grow_old link opens the camera in grow-old mode; the shot goes to the aging preview. */
@RunWith(RobolectricTestRunner.class)
public class GrowOldTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHelper.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(FileUtils2.getOutputDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void growOldLinkShootsIntoTheAgingPreview() throws Exception {
        Activity router = Robolectric.buildActivity(DeepLinkRouterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("xapplink://com.ptu.photoeditor/grow_old"))).setup().get();
        Intent route = next(router);
        assertEquals(GrowOldRouterActivity.class.getName(), route.getComponent().getClassName());
        Intent open = next(Robolectric.buildActivity(GrowOldRouterActivity.class, route).setup().get());
        assertEquals("grow_old_page", open.getStringExtra("form_source"));
        EditActivity camera = Robolectric.buildActivity(EditActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        camera.findViewById(R.id.take_pic_btn).performClick();

        // The shot goes to the aging preview (GrowOldFragment); the face SDK stand-in finds no face in the camera
        // stand-in's scene, so the preview shows its no-face tip and the camera is back.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.no_face_tip), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CameraFragment);
    }
}
