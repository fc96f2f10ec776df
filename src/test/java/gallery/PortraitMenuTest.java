/*
 * Writes a cut-out PNG into the app cache's Sticker folder and opens PhotoEditActivity on it
 * through AdLauncher, as an album page would. It then drives the Portrait menu: the panel's tabs,
 * the Auto entry, and save. press lays a list out wide and clicks the row whose ItemView tag
 * title, or first non-empty text, matches. Native graphics are needed because the final checks
 * read real pixels from the canvas's background bitmap: the grey square must come back brighter
 * and a transparent corner must stay transparent.
 */
package gallery;

import static org.junit.Assert.assertEquals;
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.AdLauncher;
import com.ptu.photoeditor.R;

import defPackage.EditCanvasView;
import defPackage.PhotoEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import quanodor.ItemView;

/**
 * The photo editor's Portrait menu (10013) on one of "my stickers" (a cut-out, so the person is
 * its opaque part): the panel's tabs, the portrait tab's Auto, and the menu's save.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortraitMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void autoBrightensTheDarkPersonAndSaveKeepsIt() throws Exception {
        // A dark grey person in the middle of a cut-out, the rest transparent.
        File sticker = new File(app.getCacheDir(), "Sticker/cut.png");
        sticker.getParentFile().mkdirs();
        Bitmap cut = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.TRANSPARENT);
        // The opaque square spans x 16 to 47 and y 8 to 39. The later sample at (32, 24) lies
        // inside it, and (2, 2) lies in the transparent border.
        for (int y = 8; y < 40; y++) {
            for (int x = 16; x < 48; x++) {
                cut.setPixel(x, y, Color.rgb(60, 60, 60));
            }
        }
        try (FileOutputStream out = new FileOutputStream(sticker)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Storage reports mounted and the read and write image permissions are granted before the
        // editor is opened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        // openPhotoEditor's start is only recorded by Robolectric; the editor is built from that
        // intent on the next lines.
        AdLauncher.openPhotoEditor(album, sticker.getPath(), "album_page", null);
        Intent intent = shadowOf(album).getNextStartedActivity();
        PhotoEditActivity activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        EditCanvasView canvas = activity.findViewById(R.id.edit_canvas_view);
        // Waits until the editor has decoded the sticker. This waitFor asserts at the end, so a
        // decode that never finishes fails here, not later on a null bitmap.
        waitFor(() -> canvas.getBackgroundBitmap() != null);

        press(activity.findViewById(R.id.bottom_tab_view), "Portrait");
        ViewGroup panel = activity.findViewById(R.id.sub_menu_layout);
        ViewGroup tabs = panel.findViewById(R.id.bottom_sliding_tab_layout);
        assertEquals(3, tabs.getChildCount());
        // The third of the three tabs must be titled Blur.
        assertEquals("Blur", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.portrait_view).getVisibility());

        press(panel.findViewById(R.id.bottom_list), "Auto");
        panel.findViewById(R.id.save_button).performClick();
        // Saving finishes through posted work, so the looper is advanced a second before the
        // canvas is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int person = canvas.getBackgroundBitmap().getPixel(32, 24);
        // The person starts at red 60; above 100 shows Auto brightened it. The message carries the
        // actual value.
        assertTrue("brighter: " + Color.red(person), Color.red(person) > 100);
        // Alpha 0 at the corner shows the brightening left the transparent area untouched.
        assertEquals(0, Color.alpha(canvas.getBackgroundBitmap().getPixel(2, 2)));
    }

    /** Lays the list out wide enough for all its entries and presses the one with this title. */
    private static void press(RecyclerView list, String title) {
        // An exact 5000 px width lets the RecyclerView bind every entry at once; an entry left
        // off-screen would have no child view to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 5000, 200);
        View hit = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            Object tag = child.getTag();
            // Rows tagged with an ItemView are matched on their menu title, the others on their
            // text. When several rows match, the last one wins.
            String shown = tag instanceof ItemView ? ((ItemView<?>) tag).getMenuInfo().title : null;
            if (title.equals(shown) || title.equals(textOf(child))) {
                hit = child;
            }
        }
        hit.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Searches depth first and returns the first non-empty text under a group. A TextView passed
     * in directly returns its text even when empty; null means no TextView was found.
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textOf(((ViewGroup) view).getChildAt(i));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each advancing the looper 20 ms and sleeping 10 ms of real time for
        // worker threads.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
