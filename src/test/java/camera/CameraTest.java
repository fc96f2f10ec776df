/*
 * Tests the camera screen and the result page it shows after a shot. setUp prepares what the app's
 * start would: store config, AppHelper, camera and storage permissions, mounted storage with room,
 * and a reset of ClickUtils' static last-tap time. openCamera goes through MainActivity with
 * gotoCamera, checks that the started intent targets EditActivity, and builds that activity. Tests
 * tap the shutter, or call showEditFragment with data put in CaptureDataCache under a key, then
 * follow the container fragment between CameraFragment and CameraCompleteFragment. Saves and
 * deletes are seen by counting .jpg files in the output folder.
 */
package camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belsaren.quanodor.free.activity.MainActivity;
import com.bumptech.glide.Glide;
import com.camera.lite.business.filter.FilterManager;
import com.fennomex.camera.lite.AppHelper;
import com.fennomex.camera.lite.statistics.StatisticsImpl;
import com.fennomex.camera.lite.store.StoreConfig;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.RequestInfoUtils;
import com.ptu.photoeditor.R;

import defPackage.EditActivity;
import quanodor.CameraCompleteFragment;
import quanodor.CameraFragment;
import quanodor.CaptureData;
import quanodor.CaptureDataCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** The camera screen and its result page, opened as the main page opens it ("gotoCamera"). */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // As the app's start steps do (StoreInit, StatsBootstrap.initStats: pending).
        StoreConfig.getConfig(app).setListener(RequestInfoUtils::putClientInfo).setStatistics(new StatisticsImpl());
        AppHelper.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A phone with its storage mounted and room left.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(FileUtils2.getOutputDirectory(), 100000, 100000, 100000);
        // ClickUtils keeps the last tap's time statically across tests while the clock starts again: forget it.
        try {
            // lastClickTime is static, so the field is written with a null target.
            java.lang.reflect.Field last = ClickUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, -1L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        // Glide's process-wide instance is torn down so its state does not reach the next test.
        Glide.tearDown();
    }

    /** The camera screen as HomeActivity.checkGotoCamera starts it. */
    private EditActivity openCamera() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("gotoCamera", true)).setup().get();
        // MainActivity starts the camera itself when gotoCamera is set, so its shadow holds the
        // intent to build from.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), open.getComponent().getClassName());
        EditActivity camera = Robolectric.buildActivity(EditActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    /** Idles the main looper while the result page's background decode and save run. */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    private static int photoCount() {
        // list returns null when the folder is missing, which counts as zero. Only .jpg names are
        // counted, so other files in the folder leave the count unchanged.
        String[] names = FileUtils2.getOutputDirectory().list((dir, name) -> name.endsWith(".jpg"));
        return names == null ? 0 : names.length;
    }

    @Test
    public void shutterShowsTheResultPage() {
        EditActivity camera = openCamera();
        camera.findViewById(R.id.take_pic_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = camera.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof CameraCompleteFragment);
        // The result page must receive a non-null key_str in its arguments.
        assertNotNull(shown.getArguments().getString("key_str"));
    }

    @Test
    public void resultPageSavesThePhotoAndSaveOpensTheCompletePage() throws Exception {
        // Counted before the camera opens, so photos left by earlier tests do not upset the +1
        // check.
        int before = photoCount();
        EditActivity camera = openCamera();
        camera.findViewById(R.id.take_pic_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Save is clickable again once the background save is done.
        assertTrue(waitFor(() -> photoCount() == before + 1 && camera.findViewById(R.id.fl_save).isClickable()));
        File dir = FileUtils2.getOutputDirectory();
        File[] saved = dir.listFiles((d, name) -> name.endsWith(".jpg"));
        // A nonzero length shows the JPEG was actually written, not just created.
        assertTrue(saved[0].length() > 0);

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        camera.findViewById(R.id.fl_save).performClick();
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals("defPackage.CompletePageActivity", next.getComponent().getClassName());
        // The complete page gets the saved file's path as image_path.
        assertEquals(saved[0].getPath(), next.getStringExtra("image_path"));
    }

    /** Back from the result page without Save or Edit drops the saved photo and shows the camera again. */
    @Test
    public void backFromTheResultPageDeletesThePhoto() throws Exception {
        int before = photoCount();
        EditActivity camera = openCamera();
        camera.findViewById(R.id.take_pic_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(waitFor(() -> photoCount() == before + 1 && camera.findViewById(R.id.fl_save).isClickable()));

        camera.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The count is back to its starting value, so the photo this shot saved was deleted.
        assertEquals(before, photoCount());
        assertTrue(camera.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CameraFragment);
    }

    /** A flash tap while the top row still fades back in opens the flash choices again. */
    @Test
    public void groupTappedWhileTheRowFadesInOpensAgain() {
        EditActivity camera = openCamera();
        View flash = camera.findViewById(R.id.first_menu_img);
        flash.performClick();
        // After 500 ms the function button sets the top row fading back in, and the second flash
        // tap lands during that fade.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        camera.findViewById(R.id.function_btn).performClick();
        flash.performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.first_function_layout).getVisibility());
    }

    /** A shot whose data cannot be read leaves the result page for the camera. */
    @Test
    public void unreadableShotGoesBackToTheCamera() throws Exception {
        EditActivity camera = openCamera();
        // A null entry under the key stands for the unreadable shot. showEditFragment gets no
        // path, so this key is all the page has to read.
        CaptureDataCache.getInstance().put("no_data", null);
        camera.showEditFragment(null, null, "no_data", 0);
        camera.getSupportFragmentManager().executePendingTransactions();
        assertTrue(camera.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CameraCompleteFragment);
        // The result page first appears, then returns to CameraFragment by itself.
        assertTrue(waitFor(() -> camera.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CameraFragment));
    }

    /** Back from the result page of a photo already on disk (no shot data) keeps that photo. */
    @Test
    public void backFromAPhotoOnDiskKeepsIt() throws Exception {
        EditActivity camera = openCamera();
        File photo = new File(FileUtils2.getOutputDirectory(), "mine.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 60x80 JPEG to disk so that the page has a decodable file to show.
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Both parts of CaptureData are null, so the picture can come only from the path passed
        // next.
        CaptureDataCache.getInstance().put("on_disk", new CaptureData(null, null));
        camera.showEditFragment(photo.getPath(), null, "on_disk", FilterManager.INSTANCE.getOriginalFilter().filterId);
        camera.getSupportFragmentManager().executePendingTransactions();
        View shown = camera.findViewById(R.id.show_photo_view);
        assertTrue(waitFor(() -> {
            // Each poll also advances the looper 300 ms so that delayed posts which reveal the
            // photo view can run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            return shown.getVisibility() == View.VISIBLE;
        }));

        camera.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CameraFragment);
        // The file was passed in rather than made by a shot, and back must leave it in place.
        assertTrue(photo.exists());
    }
}
