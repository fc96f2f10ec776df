/*
 * Robolectric tests that drive the photo editor much as a user would. Each test opens the editor
 * on a generated picture through PhotoEditSteps, presses a bottom-tab menu by its id, acts on that
 * menu's views and idles the main looper. It then checks the canvas's background bitmap, its
 * sticker layers, or the intent of the next started activity. Native graphics mode gives bitmaps
 * real pixels, so the colour values asserted here come from actual drawing. Glide is torn down
 * after each test.
 */
package photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.camera.lite.business.filter.FilterManager;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.ptu.photoeditor.R;

import defPackage.EditCanvasView;
import defPackage.PhotoEditActivity;
import defPackage.TextEditorActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The photo editor: a picture opened from the album, brightened in the adjust menu, a text put on it, saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditActivityTest {
    /**
     * The application Robolectric makes for the current test; every helper and activity below is
     * built on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance, and tearing it down stops the next test, with its
        // new Application, from reusing this one.
        Glide.tearDown();
    }

    @Test
    public void adjustAndSaveWritesThePicture() throws Exception {
        // The default 64x48 picture, grey with red, green and blue all 100, which the brightness
        // checks below measure against.
        PhotoEditActivity activity = PhotoEditSteps.openEditor(app);
        EditCanvasView canvas = activity.findViewById(R.id.edit_canvas_view);
        // openEditor already waited for the picture, so this returns on the first check; it makes
        // this test's precondition explicit.
        PhotoEditSteps.waitFor(() -> canvas.getBackgroundBitmap() != null);
        assertEquals(64, canvas.getBackgroundBitmap().getWidth());
        View undo = activity.findViewById(R.id.undo_button);
        // Before any edit there is nothing to undo, so the button starts disabled.
        assertTrue(!undo.isEnabled());

        // The adjust tab, then a brighter picture, then the menu's save.
        PhotoEditSteps.openMenu(activity, 10002);
        // The lookup is scoped to the sub-menu because the page has a second view with the id
        // save_button, the toolbar's save.
        ViewGroup subMenu = activity.findViewById(R.id.sub_menu_layout);
        SeekBar brightness = subMenu.findViewById(R.id.adjust_brightness_bar);
        // setProgress alone reports the change with fromUser false, so the next line calls the
        // listener by hand with fromUser true, as a drag would report it.
        brightness.setProgress(150);
        shadowOf(brightness).getOnSeekBarChangeListener().onProgressChanged(brightness, 150, true);
        subMenu.findViewById(R.id.save_button).performClick();
        // One second of main-looper time runs the work the menu's save posted before the pixel is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The red channel started at 100, so anything above 140 shows the brightness edit reached
        // the background bitmap.
        int red = Color.red(canvas.getBackgroundBitmap().getPixel(10, 10));
        assertTrue("brighter: " + red, red > 140);
        // An applied edit is what enables undo.
        assertTrue(undo.isEnabled());

        // The toolbar's save writes the picture and opens the complete page with it.
        activity.findViewById(R.id.save_button).performClick();
        // The save can finish after the click returns, so this polls with peek, which leaves the
        // intent queued for the next line to take.
        PhotoEditSteps.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent complete = shadowOf(app).getNextStartedActivity();
        assertEquals("defPackage.CompletePageActivity", complete.getComponent().getClassName());
        // The complete page receives the written file's path in the image_path extra; decoding
        // that file checks what was really saved, not just the canvas.
        String saved = complete.getStringExtra("image_path");
        assertNotNull(saved);
        Bitmap written = BitmapFactory.decodeFile(saved);
        assertEquals(64, written.getWidth());
        // The brightening survives into the file, not only into the on-screen bitmap.
        assertTrue(Color.red(written.getPixel(10, 10)) > 140);
    }

    /** Text: the text menu's "add text" -> the text editor -> the text on the photo, kept by the menu's save. */
    @Test
    public void aTextFromTheTextEditorIsDrawnIntoThePhotoAndSaved() throws Exception {
        // A 640x480 picture gives the text far more room than the default 64x48, so the
        // white-pixel counts below have room to pass.
        PhotoEditActivity activity = PhotoEditSteps.openEditor(app, 640, 480);
        EditCanvasView canvas = activity.findViewById(R.id.edit_canvas_view);
        PhotoEditSteps.openMenu(activity, 10003);
        activity.findViewById(R.id.add_text_button).performClick();
        // The add-text button starts the text editor for a result; its intent is taken here so the
        // result can be routed back below.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Clearing the queue leaves the complete page as the only started activity that the final
        // save step will find.
        shadowOf(app).clearNextStartedActivities();
        // The text editor is built from the exact intent the photo editor sent, so it gets the
        // same extras.
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, open).setup().get();
        ((EditText) editor.findViewById(R.id.edit_text)).setText("Hello");
        editor.findViewById(R.id.img_save).performClick();
        // The editor's result code and intent are handed to the photo editor as the framework
        // would, which adds the text layer.
        shadowOf(activity).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The text is a layer over the photo until the menu's save draws it into the picture.
        assertEquals(1, canvas.getStickerList().size());
        // The single layer is a LayerGroup whose target holds the text view with the typed string.
        LayerGroup text = (LayerGroup) canvas.getStickerList().get(0);
        assertEquals("Hello", text.getTarget().text.getText());
        // The layer's own mask already has rendered text, with more than 20 white pixels, before
        // anything is merged.
        assertTrue(whitePixels(text.getMaskBitmap()) > 20);
        activity.findViewById(R.id.sub_menu_layout).findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The menu's save merges the layer into the picture and empties the sticker list.
        assertEquals(0, canvas.getStickerList().size());
        int drawn = whitePixels(canvas.getBackgroundBitmap());
        assertTrue("text pixels: " + drawn, drawn > 20);

        activity.findViewById(R.id.save_button).performClick();
        PhotoEditSteps.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Bitmap written = BitmapFactory.decodeFile(shadowOf(app).getNextStartedActivity().getStringExtra("image_path"));
        // Half the on-canvas count is the bar; for example, 400 drawn pixels need more than 200 in
        // the decoded file.
        assertTrue(whitePixels(written) > drawn / 2);
    }

    /** A second new text, kept through a rotation of the text editor, goes on the photo beside the first. */
    @Test
    public void aNewTextKeptThroughARotationGoesBesideTheFirst() throws Exception {
        // Two texts must both end up as layers, so the same flow runs once per word.
        PhotoEditActivity activity = PhotoEditSteps.openEditor(app, 640, 480);
        EditCanvasView canvas = activity.findViewById(R.id.edit_canvas_view);
        PhotoEditSteps.openMenu(activity, 10003);
        for (String word : new String[] {"Hello", "World"}) {
            // Each loop's click comes right after the last one, so the static click time is
            // cleared before pressing add text.
            PhotoEditSteps.forgetLastClick();
            activity.findViewById(R.id.add_text_button).performClick();
            Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The controller is kept so that the activity can be recreated after the text is
            // typed.
            ActivityController<TextEditorActivity> editing = Robolectric.buildActivity(TextEditorActivity.class, open).setup();
            ((EditText) editing.get().findViewById(R.id.edit_text)).setText(word);
            // recreate destroys the editor and builds a new instance, as a rotation does; the
            // typed word must come through the saved state.
            TextEditorActivity editor = editing.recreate().get();
            // Cleared again so the throttle does not count the click that opened the editor
            // against the save.
            PhotoEditSteps.forgetLastClick();
            editor.findViewById(R.id.img_save).performClick();
            // The result comes from the recreated instance, the one whose save was pressed.
            shadowOf(activity).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The second text is added next to the first rather than replacing it.
        assertEquals(2, canvas.getStickerList().size());
    }

    /** The Filter menu offers the app's preset filters (assets/filter.json, which the main page loads). */
    @Test
    public void theFilterMenuOffersThePresetFilters() throws Exception {
        // The argument 1 is passed as given. The load finishes on its own time, so the next line
        // waits until the preset map holds two entries.
        FilterManager.INSTANCE.refreshFilters(1);
        PhotoEditSteps.waitFor(() -> FilterManager.INSTANCE.getPresetFilterMap().size() == 2);
        PhotoEditActivity activity = PhotoEditSteps.openEditor(app);
        PhotoEditSteps.openMenu(activity, 10004);
        ViewGroup options = activity.findViewById(R.id.tool_options);
        // The option views are TextViews in strip order, so their texts give the names exactly as
        // shown.
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            names.add(((android.widget.TextView) options.getChildAt(i)).getText().toString());
        }
        // The preset entries are listed after the fixed Original entry.
        assertEquals(java.util.Arrays.asList("Original", "Sunny", "Amber", "Frost", "Mono"), names);

        // A picked filter shows the seek bar of its strength; the menu's save brings the strip back.
        options.getChildAt(3).performClick();
        // One second lets the picked filter's posted work run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // While a filter is being tuned, its strength bar shows and the bottom tab strip is
        // hidden.
        assertTrue(activity.findViewById(R.id.tool_seek).isShown());
        assertTrue(!activity.findViewById(R.id.bottom_tab_view).isShown());
        // tool_save closes the strength bar; the tab strip showing again proves the editor left
        // the tuning state.
        activity.findViewById(R.id.tool_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.findViewById(R.id.bottom_tab_view).isShown());
    }

    /** Opened by a share on a fresh start (the main page never ran): the Filter menu still offers the preset filters. */
    @Test
    public void anEditorOpenedByAShareOffersThePresetFilters() throws Exception {
        // The share path reads a media-store item, so the read and write permissions are granted
        // before anything starts.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.belsaren.quanodor.gallery.TestMediaStore.install();
        // The returned id is the item's row, used below to build its content URI.
        long id = com.belsaren.quanodor.gallery.TestMediaStore.addImage(app, app.getExternalFilesDir("Download"), "s.png", 1L);
        // An ACTION_SEND with the image as EXTRA_STREAM, aimed straight at the share activity, as
        // another app's share would deliver it.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").setClass(app, defPackage.ExternalShareActivity.class)
                .putExtra(Intent.EXTRA_STREAM, android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        android.app.Activity share = Robolectric.buildActivity(defPackage.ExternalShareActivity.class, send).setup().get();
        // The editor is built from the intent the share activity started, so it gets exactly what
        // a share passes on.
        PhotoEditActivity activity = Robolectric.buildActivity(PhotoEditActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        Thread.sleep(2000);  // the user looks at the picture before pressing Filter
        PhotoEditSteps.openMenu(activity, 10004);
        ViewGroup options = activity.findViewById(R.id.tool_options);
        // Five entries, as on the main-page path, shows the preset filters are there even though
        // refreshFilters was never called in this test.
        assertEquals(5, options.getChildCount());
        assertEquals("Amber", ((android.widget.TextView) options.getChildAt(2)).getText().toString());
    }

    /** The curves menu: raising the curve's middle brightens the picture; a second opening starts from the result. */
    @Test
    public void theCurvesMenuBrightensThePicture() throws Exception {
        // The curves test uses the default 64x48 grey picture, whose red channel starts at 100.
        PhotoEditActivity activity = PhotoEditSteps.openEditor(app);
        EditCanvasView canvas = activity.findViewById(R.id.edit_canvas_view);
        int before = Color.red(canvas.getBackgroundBitmap().getPixel(10, 10));
        // Two rounds: the second must brighten the first round's result again, not restart from
        // the original.
        for (int round = 0; round < 2; round++) {
            PhotoEditSteps.openMenu(activity, 10012);
            View console = activity.findViewById(R.id.filter_tone_console_view);
            assertTrue(console.isShown());
            // The drag runs down the console's middle column; y falls as the finger moves up.
            float x = console.getWidth() / 2f;
            // bottom is 20 pixels above the console's lower edge. For example, if the height were
            // 300, bottom is 280, the press lands at y 168 and the move goes to y 90.
            float bottom = console.getHeight() - 20;
            long now = SystemClock.uptimeMillis();
            // MotionEvent.obtain takes the down time, event time, action, x, y and meta state; the
            // up event ends the gesture at the raised point.
            console.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bottom * 0.6f, 0));
            console.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, console.getHeight() * 0.3f, 0));
            console.dispatchTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, x, console.getHeight() * 0.3f, 0));
            // The curves menu has its own save inside sub_menu_layout, separate from the
            // toolbar's.
            activity.findViewById(R.id.sub_menu_layout).findViewById(R.id.save_button).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            int after = Color.red(canvas.getBackgroundBitmap().getPixel(10, 10));
            // Each round must raise red by more than 10, so a curve that barely moved fails.
            assertTrue(before + " -> " + after, after > before + 10);
            // The next round is measured against this round's result.
            before = after;
        }
    }

    /**
     * Counts near-white, opaque pixels to detect rendered text on any bitmap.
     */
    private static int whitePixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                // A pixel counts only when its alpha, red and blue each exceed 200.
                count += Color.alpha(c) > 200 && Color.red(c) > 200 && Color.blue(c) > 200 ? 1 : 0;
            }
        }
        return count;
    }
}
