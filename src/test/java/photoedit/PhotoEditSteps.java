/*
 * Static helpers shared by the photo editor tests. openEditor writes a JPEG and launches the
 * editor through the same helper the album uses. It then builds the editor from the captured
 * intent and waits for its picture to load. openMenu and waitFor drive the editor's tab strip and
 * the main looper. The remaining helpers build PNG bytes and 7z archives. They also reset the
 * click throttle and the frame cache, two static states that outlive a single test.
 */
package photoedit;

import android.graphics.Bitmap;
import android.graphics.Color;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fennomex.camera.lite.AdLauncher;
import com.ptu.photoeditor.R;

import defPackage.EditCanvasView;
import defPackage.PhotoEditActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import quanodor.ItemView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

/** Test data of the photo editor tests: pictures and 7z packages. */
public final class PhotoEditSteps {
    /**
     * Holds only static helpers, so there is nothing to instantiate.
     */
    private PhotoEditSteps() {
    }

    /**
     * PNG bytes of a flat colour (120, 80, 40) at the given size, written at quality 100 for tests
     * that serve picture files.
     */
    static byte[] png(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(120, 80, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A grey picture (64x48 unless given) opened in the photo editor as the album's edit button opens it, once it shows. */
    static PhotoEditActivity openEditor(Application app) throws Exception {
        return openEditor(app, 64, 48);
    }

    /**
     * The picture goes to a fixed cache path, so each call overwrites the previous one.
     */
    static PhotoEditActivity openEditor(Application app, int width, int height) throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(100, 100, 100));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The app helper is initialised with this test's Application before the launch helper
        // below runs.
        com.fennomex.camera.lite.AppHelper.init(app);
        // Clears any click time a previous test left in the throttle.
        forgetLastClick();
        // External storage is reported as mounted so the editor's picture handling sees a usable
        // volume.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain activity plays the album page, giving the launch helper a caller whose started
        // intent the shadow records.
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        AdLauncher.openPhotoEditor(album, photo.getPath(), "album_page", null);
        Intent intent = shadowOf(album).getNextStartedActivity();
        // Building from the recorded intent gives the editor the same extras an in-app launch
        // would.
        PhotoEditActivity activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        EditCanvasView canvas = activity.findViewById(R.id.edit_canvas_view);
        // setup can return before the canvas has its picture, so callers get the activity only
        // once it does.
        waitFor(() -> canvas.getBackgroundBitmap() != null);
        return activity;
    }

    /** The click throttle's last time is static: a new run of the app starts without one. */
    static void forgetLastClick() throws Exception {
        // The field is static, so reflection with a null target writes it; -1 replaces any earlier
        // test's click time.
        java.lang.reflect.Field last = com.fennomex.camera.lite.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1L);
    }

    /** Presses the editor's bottom tab of this menu id. */
    static void openMenu(Activity activity, int menuId) throws Exception {
        // The bottom tab strip; its children carry their ItemView in the view tag.
        RecyclerView tabs = activity.findViewById(R.id.bottom_tab_view);
        // Laid out wide enough for every entry of the strip to have its view.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(tabs.getHeight(), View.MeasureSpec.EXACTLY));
        // After this layout the RecyclerView has a child for each entry, so the loop below can see
        // every tab.
        tabs.layout(tabs.getLeft(), tabs.getTop(), tabs.getLeft() + 5000, tabs.getBottom());
        View tab = null;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ItemView<?> item = (ItemView<?>) tabs.getChildAt(i).getTag();
            // A matching id sets tab; if no child matches, tab stays null and the click below
            // throws, failing the test at this step.
            if (item.getMenuInfo().id == menuId) {
                tab = tabs.getChildAt(i);
            }
        }
        tab.performClick();
        // A second of looper time lets the tab's posted work finish building the menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Polls a condition for up to 500 rounds, each advancing the main looper by 20 ms and sleeping
     * 10 ms of real time for background threads. That is at most 10 s of looper time and about 5 s
     * of real time before the final assertion fails.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A 7z archive of name/bytes pairs. */
    static void write7z(File archive, Object... entries) throws Exception {
        // Creates missing directories, so a path such as spirals/ring.7z under a fresh folder
        // works.
        archive.getParentFile().mkdirs();
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            // entries alternate a String name and its byte[] content, so their count must be even;
            // a name without bytes makes entries[i + 1] go out of bounds.
            for (int i = 0; i < entries.length; i += 2) {
                SevenZArchiveEntry entry = new SevenZArchiveEntry();
                entry.setName((String) entries[i]);
                out.putArchiveEntry(entry);
                out.write((byte[]) entries[i + 1]);
                // Each entry is closed before the next begins; closing the output file at the end
                // of the try block completes the archive.
                out.closeArchiveEntry();
            }
        }
    }

    /**
     * FrameManager is one object for the whole test run: drop the frames and the fetch time it
     * kept from an earlier test, so the next load asks the server again.
     */
    public static void forgetFrames() throws Exception {
        // frameMap on the shared FrameManager instance is emptied in place.
        java.lang.reflect.Field map = defPackage.FrameManager.class.getDeclaredField("frameMap");
        map.setAccessible(true);
        ((java.util.Map<?, ?>) map.get(defPackage.FrameManager.INSTANCE)).clear();
        // The preferences sit behind a kotlin.Lazy in frameSp$delegate; getValue creates them if
        // they were not made yet, and commit clears them synchronously before the next load.
        java.lang.reflect.Field sp = defPackage.FrameManager.class.getDeclaredField("frameSp$delegate");
        sp.setAccessible(true);
        ((android.content.SharedPreferences) ((kotlin.Lazy<?>) sp.get(defPackage.FrameManager.INSTANCE)).getValue())
                .edit().clear().commit();
    }
}
