/*
 * Opens the cutout editor the way a project edit does and checks both its load and its save. A 120
 * x 80 red PNG is written, launchProjectEdit is called on a plain activity, and the recorded
 * intent builds the editor. The test polls the canvas until the picture appears as a LayerGroup.
 * It then mounts storage, reports free space, presses save and polls the cache dir for a new
 * non-empty PNG. Glide is reset after the test because its singleton outlives the activity.
 */
package cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.belsaren.quanodor.free.model.DownloadTask;
import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.ptu.photoeditor.R;

import defPackage.CutoutEditActivity;
import defPackage.CutoutEditCanvasView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The cutout editor opened as a project edit puts the picture on its canvas, and save writes the result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutEditActivityTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void projectEditPutsThePictureOnTheCanvasAndSaveWritesAFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application's start registers its context for the ad checks the screen runs.
        com.fennomex.camera.lite.AppHelper.init(app);
        // The editor runs with both media read permissions already granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = new File(app.getFilesDir(), "person.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The screen refuses a launch within 1.5 s of the last one, kept in a static field.
        java.lang.reflect.Field last = CutoutEditActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Setting the static time 2000 ms in the past puts the last launch outside the 1.5 s
        // window, so launchProjectEdit starts the activity.
        last.setLong(null, System.currentTimeMillis() - 2000);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CutoutEditActivity.launchProjectEdit(caller, new DownloadTask(), file.getAbsolutePath(), true);
        // Under Robolectric the launch is only recorded; the editor is then built from that same
        // intent.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        CutoutEditActivity activity = Robolectric.buildActivity(CutoutEditActivity.class, intent).setup().get();

        CutoutEditCanvasView canvas = activity.findViewById(R.id.cut_edit_canvas_view);
        LayerGroup layer = null;
        // Polls up to 100 rounds of 100 ms looper time plus a 20 ms sleep each. If the list holds
        // several LayerGroups, the last one is kept.
        for (int i = 0; i < 100 && layer == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            for (ILayer l : canvas.getLayersList()) {
                if (l instanceof LayerGroup) {
                    layer = (LayerGroup) l;
                }
            }
        }
        assertNotNull("the picture is a layer on the canvas", layer);
        // The layer's width matches the 120-pixel source, and its target keeps the source file's
        // path.
        assertEquals(120, layer.getWidth());
        assertEquals(file.getAbsolutePath(), layer.getTarget().path);

        // The device's storage is mounted and has room for the picture (save stops with a toast otherwise).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // registerStats gives the output directory 100000 total, free and available blocks.
        org.robolectric.shadows.ShadowStatFs.registerStats(
                com.fennomex.camera.lite.utils.FileUtils2.getOutputDirectoryPath(), 100000, 100000, 100000);
        // PNGs already in the cache are counted first, so only a file added by save passes the
        // check. listFiles returns null when the dir is missing, and that case counts as 0.
        File[] before = app.getCacheDir().listFiles((d, name) -> name.endsWith(".png"));
        int count = before == null ? 0 : before.length;
        activity.findViewById(R.id.save_button).performClick();
        File[] saved = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            // Files of length 0 are skipped so that a file still being created is not taken as the
            // result.
            saved = app.getCacheDir().listFiles((d, name) -> name.endsWith(".png") && new File(d, name).length() > 0);
            if (saved != null && saved.length > count) {
                break;
            }
        }
        assertTrue("save writes the picture", saved != null && saved.length > count);
        // The canvas at its size (the transparent background's), not a thumbnail.
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // Only the bounds are decoded, retried up to 50 times 50 ms apart; outWidth stays 0 on the
        // fresh Options until a header can be read.
        for (int i = 0; i < 50 && size.outWidth <= 0; i++) {
            Thread.sleep(50);
            android.graphics.BitmapFactory.decodeFile(saved[saved.length - 1].getPath(), size);
        }
        // 1080 is the width expected of the saved image, wider than the 120-pixel source picture.
        assertEquals(1080, size.outWidth);
    }
}
