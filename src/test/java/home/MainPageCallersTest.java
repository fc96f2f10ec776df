/*
 * Robolectric tests of intents that other screens send to MainActivity and of what MainActivity
 * starts in response. Each test builds the caller, reads the intent it started from Robolectric's
 * shadow, then builds MainActivity from that intent or delivers it with newIntent, and checks the
 * next started activity and its extras. setUp configures StoreConfig with client info and
 * statistics before any activity is built; tearDown releases Glide.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.belsaren.quanodor.free.activity.MainActivity;
import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.statistics.StatisticsImpl;
import com.fennomex.camera.lite.store.StoreConfig;
import com.fennomex.camera.lite.utils.RequestInfoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import defPackage.CutoutEditActivity;
import defPackage.EditActivity;
import defPackage.SelectPhotoActivity;
import defPackage.StoreActivity;
import quanodor.HomeLauncher;

/** What callers send the main page: the album's camera tile, the cutout editor's group-photo pick, a store link. */
@RunWith(RobolectricTestRunner.class)
public class MainPageCallersTest {

    @Before
    public void setUp() {
        // Done before any activity is built, so each page reads a store config that already has
        // its listener and statistics.
        StoreConfig.getConfig(RuntimeEnvironment.getApplication())
                .setListener(RequestInfoUtils::putClientInfo).setStatistics(new StatisticsImpl());
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void albumCameraTileOpensCameraInItsEditMode() {
        // Only created, which is enough for it to be the context that HomeLauncher starts from.
        SelectPhotoActivity album = Robolectric.buildActivity(SelectPhotoActivity.class).create().get();
        Bundle tile = new Bundle();
        tile.putBoolean("gallery_to_camera", true);
        // An arbitrary edit mode value that MainActivity must pass on unchanged to the camera
        // intent.
        tile.putInt("EDIT_MODE", 21);
        tile.putString("form_source", "album");
        HomeLauncher.launchCamera(album, tile);
        // MainActivity is built from the intent the album started, so it receives the tile's
        // extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(21, camera.getIntExtra("EDIT_MODE", -1));
        assertTrue(camera.getBooleanExtra("gallery_to_camera", false));
    }

    @Test
    public void groupPhotoLinkAsksForAPictureFromTheAlbumForTheEditor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO);
        // A deep link asking the cutout editor for its group-photo mode.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xapplink://com.ptu.photoeditor/cut_edit?cut_mode=group_photo"));
        CutoutEditActivity editor = Robolectric.buildActivity(CutoutEditActivity.class, link).create().get();
        // The editor asks for a picture with startActivityForResult; its request code 1015 is
        // checked, and the intent it sent is delivered to MainActivity.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1015, pick.requestCode);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, pick.intent);
        main.setup();
        Intent album = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), album.getComponent().getClassName());
        // The album must be opened in image-choosing mode.
        assertTrue(album.getBooleanExtra("CHOOSEIMAGE", false));
    }

    @Test
    public void storeLinkReachesRunningMainPageAndOpensStore() throws Exception {
        // Single-task: a link to the running main page comes in through onNewIntent.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class), 0);
        // Confirms the manifest's single-task mode, so delivering the link with newIntent matches
        // how a running main page would get it.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Lets the startup work posted to the main looper finish before the link arrives.
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xapplink://com.ptu.photoeditor/store?type=1&classify=2"));
        // Calls onNewIntent on the same instance instead of creating a new main page.
        controller.newIntent(link);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // The whole link string is passed to the store page as the extra_uri extra.
        assertEquals(link.getDataString(), store.getStringExtra("extra_uri"));
    }
}
