/*
 * Checks end to end, in the photo editor, that saving with a paid frame opens the unlock sheet
 * with a video row and no pay row. A local server lists one paid frame and serves it as a 7z
 * archive holding config.json and a solid green image. The editor opens on a gray photo through
 * the intent that AdLauncher.openPhotoEditor starts. The test picks the frame tab and the paid
 * frame, then waits until the archive is unpacked and green pixels appear on the drawn screen. It
 * then saves twice and reads the visible texts of the unLockDialog fragment. The helpers build the
 * archive and the images, gather the visible texts and pump the main looper with a clock-advancing
 * wait.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.AdLauncher;
import com.ptu.photoeditor.R;

import defPackage.EditCanvasView;
import defPackage.PhotoEditActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import quanodor.ApiConfig;
import quanodor.ItemView;
import standin.server.StandInServer;

/** From the photo editor: saving a paid frame shows the unlock sheet, which offers the video and close (no pay row). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaidFrameUnlockSheetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    /**
     * Stops the server, removes the server URL from the system properties and drops Glide's
     * process-wide state, so nothing from this test reaches the next one.
     */
    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    @Test
    public void savingAPaidFrameShowsTheUnlockSheetWithItsVideoChoice() throws Exception {
        photoedit.PhotoEditSteps.forgetFrames();
        server = StandInServer.start(0);
        // ApiConfig.PROPERTY carries the server URL, so the editor's frame requests go to this
        // server.
        System.setProperty(ApiConfig.PROPERTY, server.url());
        // This path under the server's files directory is the same one that zipUrl names below as
        // files/frames/paid21.7z.
        File zip = new File(server.filesDir(), "frames/paid21.7z");
        zip.getParentFile().mkdirs();
        try (SevenZOutputFile out = new SevenZOutputFile(zip)) {
            add(out, "config.json", "{\"type\":1,\"version\":1,\"borderSize\":[40,40,40,40],\"cutPosition\":[100,100,100,100],\"tileSize\":[100,100,100,100]}".getBytes());
            // The entry named frame is the file the test later waits for after unpacking. Its
            // solid green is what the screen check looks for.
            add(out, "frame", png(300, 300, Color.GREEN));
        }
        // isPayed set to 1 makes this the paid frame that leads to the unlock sheet on save.
        server.add("frames", new JSONObject().put("id", 21).put("name", "gold").put("classifyId", 3)
                .put("classifyName", "Gold").put("previewUrl", server.url() + "files/p21.png")
                .put("zipUrl", server.url() + "files/frames/paid21.7z").put("isPayed", 1));

        // The photo is solid gray, so any green pixel on the screen has to come from the frame.
        File photo = new File(app.getCacheDir(), "premium.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png(64, 48, Color.GRAY));
        }
        // AppHelper needs the Application before the editor runs.
        com.fennomex.camera.lite.AppHelper.init(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        AdLauncher.openPhotoEditor(album, photo.getPath(), "album_page", null);
        // Robolectric records the started activity instead of launching it, so the test builds
        // PhotoEditActivity itself from that intent.
        Intent intent = shadowOf(album).getNextStartedActivity();
        PhotoEditActivity activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        EditCanvasView canvas = activity.findViewById(R.id.edit_canvas_view);
        // The canvas has a background bitmap once the photo has loaded, and only then do the menus
        // matter.
        waitFor(() -> canvas.getBackgroundBitmap() != null);

        // The frame tab, the paid frame, then the menu's apply.
        RecyclerView tabs = activity.findViewById(R.id.bottom_tab_view);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each tab view carries its ItemView as its tag. The tab whose menu id is 10014 is the
            // one clicked.
            if (((ItemView<?>) tabs.getChildAt(i).getTag()).getMenuInfo().id == 10014) {
                tabs.getChildAt(i).performClick();
            }
        }
        ViewGroup subMenu = activity.findViewById(R.id.sub_menu_layout);
        // The frame list counts as ready once rv_frame exists and holds two children. Index 1 is
        // clicked as the paid frame.
        waitFor(() -> subMenu.findViewById(R.id.rv_frame) != null
                && ((RecyclerView) subMenu.findViewById(R.id.rv_frame)).getChildCount() == 2);
        RecyclerView frames = subMenu.findViewById(R.id.rv_frame);
        frames.getChildAt(1).performClick();
        // The unpacked entry sits in the directory that FrameManager derives from the zip URL, so
        // its presence shows that the download and the unpacking are done.
        File unpacked = new File(defPackage.FrameManager.INSTANCE.getFrameZipPath(server.url() + "files/frames/paid21.7z"), "frame");
        waitFor(unpacked::exists);
        // The frame is composed when the screen draws it: wait until the screen shows it.
        View screen = activity.getWindow().getDecorView();
        // One bitmap the size of the decor view is reused for each redraw during the wait.
        Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        waitFor(() -> {
            screen.draw(new android.graphics.Canvas(shown));
            // Only every second pixel on each axis is sampled, a quarter of the screen, which is
            // enough to find a frame border. The match is exact against Color.GREEN, so blended
            // pixels do not count.
            for (int y = 0; y < shown.getHeight(); y += 2) {
                for (int x = 0; x < shown.getWidth(); x += 2) {
                    if (shown.getPixel(x, y) == Color.GREEN) return true;
                }
            }
            return false;
        });
        subMenu.findViewById(R.id.save_button).performClick();
        // One second of looper time lets the apply step finish before the second save is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Saving a paid edit asks to unlock: the sheet offers the video; the editor's pay listener has no row on it.
        activity.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The sheet is looked up by its fragment tag. Null here means saving opened no sheet.
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("unLockDialog");
        assertNotNull(sheet);
        assertEquals(View.VISIBLE, sheet.getView().findViewById(R.id.rl_watch_video).getVisibility());
        List<String> texts = new ArrayList<>();
        collectTexts(sheet.getView(), texts);
        // texts.toString() is the failure message, so a failing check prints every visible text.
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.unlock_resource_title)));
        assertFalse(texts.toString(), texts.contains(app.getString(R.string.unlock_resource_pay)));
    }

    /**
     * Walks the tree depth first and stops at any view that is not VISIBLE, so texts in hidden or
     * gone rows are never collected.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Writes one archive entry: putArchiveEntry, then the bytes, then closeArchiveEntry, the order
     * SevenZOutputFile needs for each entry.
     */
    private static void add(SevenZOutputFile out, String name, byte[] bytes) throws Exception {
        SevenZArchiveEntry entry = new SevenZArchiveEntry();
        entry.setName(name);
        out.putArchiveEntry(entry);
        out.write(bytes);
        out.closeArchiveEntry();
    }

    /**
     * Encodes a w×h image of one colour as PNG bytes. PNG is lossless, so the quality of 100 has
     * no effect.
     */
    private static byte[] png(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Tries up to 1500 rounds. Each round advances the main looper's clock by 20 ms and sleeps 10
     * ms of real time, up to 30 s of looper time and about 15 s of wall time. The final assertTrue
     * fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
