/*
 * End-to-end Robolectric tests of the story editor. Each test reaches StoryEditActivity the way
 * the app does: deep link, router, category screen, then the first template's thumbnail. The
 * template zip is built by writeTemplate and served by a StandInServer. Touches are given in
 * 720x1280 template coordinates and mapped to view pixels by onView. The idle and await helpers
 * advance the main looper's virtual clock and sleep in real time, so downloads and database work
 * on other threads can finish. Saved stories are read back from StoryRepository off the main
 * thread, and their template JSON is checked layer by layer: 0 is the background, 1 the photo, 2
 * the text, in writeTemplate's order. forgetStatics runs both before and after each test.
 */
package story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ellevan.activity.MyStoryActivity;
import com.ellevan.activity.StoryCategoryActivity;
import com.ellevan.activity.StoryEditActivity;
import com.ellevan.activity.StoryEditCompleteActivity;
import com.ellevan.bean.AnimationDirection;
import com.ellevan.bean.Story;
import com.ellevan.bean.StoryTemplate;
import com.ellevan.edit.ui.StoryEditCanvasView;
import com.ellevan.edit.ui.sticker.StickerInfo;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.ptu.photoeditor.R;

import defPackage.DeepLinkRouterActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import quanodor.ApiConfig;
import quanodor.StoryRepository;
import quanodor.StoryShareHelper;
import standin.server.StandInServer;

/**
 * A template of the story categories opens in the editor (its archive downloaded from the
 * server), is edited (album photo, font, colour, move, zoom, undo/redo) and saved, and shows under
 * my stories; a paid template asks to unlock before it saves. The save opens the complete
 * page with the story and its share targets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryEditActivityTest {

    /**
     * A new server is started for each test and stopped in stop().
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        // beach.zip keeps every frame key. The later tests that leave keys out write their own
        // zips.
        writeTemplate(new File(server.filesDir(), "beach.zip"));
        // Template 31 is free and in category 9; template 32 is paid and in category 10. Both are
        // served the same archive.
        server.add("story_templates", new JSONObject().put("id", 31).put("classifyId", 9).put("name", "Beach")
                .put("templateUrl", server.url() + "files/beach.zip").put("width", 720).put("height", 1280));
        server.add("story_templates", new JSONObject().put("id", 32).put("classifyId", 10).put("name", "Paid beach")
                .put("isPayed", 1).put("templateUrl", server.url() + "files/beach.zip").put("width", 720).put("height", 1280));
        // Clears static state left by any earlier test before this one opens screens.
        forgetStatics();
        // One shared storage, as on a device: the album (DCIM) lies under the external storage.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // The album path reads media images, so those reads are granted here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void stop() throws Exception {
        forgetStatics();
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    @Test
    public void templateIsEditedSavedAndListedUnderMyStories() throws Exception {
        StoryEditActivity editor = openFromCategory(9);
        StoryEditCanvasView board = editor.findViewById(R.id.story_edit_canvas_view);

        // The empty photo layer opens the album; the picked photo fills it.
        tap(board, 360, 500);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The same start is also queued among the plain started activities. It is taken off that
        // queue so later peeks see only what the save starts.
        shadowOf(editor).getNextStartedActivity();
        assertEquals("defPackage.SelectPhotoActivity", pick.getComponent().getClassName());
        // A RESULT_OK whose data is the sea.png file URI stands for the picked photo.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent(null, Uri.fromFile(photo(editor))));
        await(() -> board.getCurrentImageLayerBitmap() != null);
        // Width 400 matches the 400x300 photo, so the layer holds the picked bitmap at its own
        // size.
        assertEquals(400, board.getCurrentImageLayerBitmap().getWidth());

        // The text layer: a font, a colour and an alignment, each applied from the text menu.
        tap(board, 360, 1050);
        // The third font in the list is picked and applied; the assertion further down names it as
        // DejaVuSerif.ttf.
        menuContent(editor).findViewHolderForAdapterPosition(2).itemView.performClick();
        editor.findViewById(R.id.story_menu_apply).performClick();
        ((ViewGroup) editor.findViewById(R.id.story_menu_tabs)).getChildAt(2).performClick();
        ViewGroup colors = (ViewGroup) ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.story_menu_content)).getChildAt(0)).getChildAt(0);
        colors.getChildAt(3).performClick();
        editor.findViewById(R.id.story_menu_apply).performClick();
        ((ViewGroup) editor.findViewById(R.id.story_menu_tabs)).getChildAt(3).performClick();
        idle(100);
        menuContent(editor).findViewHolderForAdapterPosition(0).itemView.performClick();
        editor.findViewById(R.id.story_menu_apply).performClick();
        assertEquals("DejaVuSerif.ttf", board.getTextTypefaceName());

        // Moved down; undo puts it back, redo moves it again.
        StickerInfo text = board.getCurrentLayerInfo();
        // bounds is changed in place by the move, so copies are kept to compare against after undo
        // and redo.
        Rect before = new Rect(text.bounds);
        // Drags the text 150 template units down from its centre, with no horizontal move.
        drag(board, 360, 1050, 0, 150);
        Rect moved = new Rect(text.bounds);
        assertTrue(moved.top > before.top);
        click(editor, R.id.undo_button);
        assertEquals(before, text.bounds);
        click(editor, R.id.redo_button);
        assertEquals(moved, text.bounds);

        // The photo is zoomed from the picture menu's edit tab.
        tap(board, 360, 500);
        ((ViewGroup) editor.findViewById(R.id.story_menu_tabs)).getChildAt(0).performClick();
        float scale = board.getCurrentLayerInfo().drawable.getCurrentScale();
        ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.story_menu_content)).getChildAt(0)).getChildAt(4).performClick();
        idle(400);
        assertTrue(board.getCurrentLayerInfo().drawable.getCurrentScale() > scale);

        click(editor, R.id.save_button);
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        // A successful save opens the complete page, after storing exactly one story.
        assertEquals(StoryEditCompleteActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        List<Story> saved = offMain(StoryRepository.INSTANCE::getAllStories);
        assertEquals(1, saved.size());
        JSONArray layers = new JSONObject(saved.get(0).getTemplateJson()).getJSONArray("layers");
        // The photo layer's imagePath must name an existing file, so the story does not depend on
        // the album copy.
        assertTrue(new File(layers.getJSONObject(1).getJSONObject("imageData").getString("imagePath")).isFile());
        JSONObject style = layers.getJSONObject(2).getJSONObject("textData").getJSONObject("textData").getJSONObject("style");
        assertEquals("DejaVuSerif.ttf", style.getString("fontName"));
        // The alignment started at 2 in the template, so 0 proves the new alignment was saved.
        assertNotEquals(Color.BLACK, style.getInt("colorValue"));
        assertEquals(0, style.getInt("alignment"));

        // Listed under my stories; opened again, the photo comes back from the saved file.
        MyStoryActivity mine = Robolectric.buildActivity(MyStoryActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.rv_my_story);
        await(() -> list.getAdapter().getItemCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_story_thumb).performClick();
        Intent again = shadowOf(mine).getNextStartedActivity();
        // The story is opened again through the intent the list started, as a user opening it
        // would.
        StoryEditActivity reopened = Robolectric.buildActivity(StoryEditActivity.class, again).setup().visible().get();
        StoryEditCanvasView board2 = reopened.findViewById(R.id.story_edit_canvas_view);
        await(() -> board2.getCurrentLayer() != null);
        assertNotNull(board2.getCurrentImageLayerBitmap());
        // snap draws the decor view into target/story_edit_reopened.png.
        snap(reopened, "story_edit_reopened.png");
    }

    @Test
    public void saveOpensTheCompletePageWithItsShareTargets() throws Exception {
        StoryEditActivity editor = openFromCategory(9);
        click(editor, R.id.save_button);
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent done = shadowOf(editor).getNextStartedActivity();
        // The complete page receives the template id, 31, as extra_id.
        assertEquals(31L, done.getLongExtra("extra_id", 0));

        StoryEditCompleteActivity page = Robolectric.buildActivity(StoryEditCompleteActivity.class, done).setup().visible().get();
        idle(500);
        snap(page, "story_complete.png");
        // A template with no video form shares a picture.
        CheckBox picture = page.findViewById(R.id.share_static_check);
        assertTrue(picture.isChecked());
        assertFalse(picture.isEnabled());

        page.findViewById(R.id.ll_share_whats_app).performClick();
        idle(200);
        // The WhatsApp target is pressed, and since no such app is installed under Robolectric, a
        // not-installed toast appears.
        assertEquals(page.getString(R.string.app_not_install), ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.ll_share).performClick();
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The general share button opens a chooser that wraps an ACTION_SEND intent carrying a
        // stream.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void paidTemplateAsksToUnlockBeforeSaving() throws Exception {
        StoryEditActivity editor = openFromCategory(10);
        // The paid template shows a lock on the save button once it has loaded.
        await(() -> editor.findViewById(R.id.iv_save_lock).getVisibility() == View.VISIBLE);
        click(editor, R.id.save_button);
        await(() -> editor.getSupportFragmentManager().findFragmentByTag("unLockDialog") != null);
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("unLockDialog"));
        // With the unlock dialog open, the save has started nothing and stored nothing.
        assertNull(shadowOf(editor).peekNextStartedActivity());
        assertTrue(offMain(StoryRepository.INSTANCE::getAllStories).isEmpty());
    }

    @Test
    public void failedDownloadShowsItsStateInTheProgressDialog() throws Exception {
        // gone.zip is never written to the server, so the download of template 33 fails.
        server.add("story_templates", new JSONObject().put("id", 33).put("classifyId", 11).put("name", "Gone")
                .put("templateUrl", server.url() + "files/gone.zip"));
        // loaded is false because no layer will ever appear after a failed download.
        StoryEditActivity editor = openFromCategory(11, false);
        await(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // The wait ends on the fail icon, not just on the dialog, since the same dialog shows
            // progress before the failure.
            return d != null && d.findViewById(R.id.iv_download_fail).getVisibility() == View.VISIBLE;
        });
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_download_fail).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_bar).getVisibility());
        dialog.findViewById(R.id.iv_cancel).performClick();
        // Cancel in the failed dialog closes the editor.
        assertTrue(editor.isFinishing());
    }

    /** On a new day the story dialog's daily count starts again, also early in a month after a later day. */
    @Test
    public void storyDialogCountStartsAgainOnANewDay() throws Exception {
        // The running story activity, shown at most twice a day, names story 0: the editor passes
        // that id for a story opened from my stories (from the category link it shows no dialog).
        File config = new File(RuntimeEnvironment.getApplication().getFilesDir(), "config/story_activities.prop");
        config.getParentFile().mkdirs();
        // Writes the remote-settings file for this test. The value on its last line is the current
        // time plus 86400000 ms.
        Files.write(config.toPath(), ("s_a_e=1\ns_a_c_i=0\ns_a_d_l=2\ns_a_s_t=0\ns_a_e_t="
                + (System.currentTimeMillis() + 86400000L) + "\n").getBytes(StandardCharsets.UTF_8));
        // The helper keeps the preferences of the first app that asks (a lazy value): give it this
        // test's, and put back what it had afterwards, as each test has its own app.
        Field delegate = StoryShareHelper.class.getDeclaredField("storySp$delegate");
        delegate.setAccessible(true);
        Object lazy = delegate.get(null);
        Field value = lazy.getClass().getDeclaredField("_value");
        Field init = lazy.getClass().getDeclaredField("initializer");
        value.setAccessible(true);
        init.setAccessible(true);
        // The original _value and initializer are kept, and the finally block writes both back.
        Object unset = value.get(lazy), initializer = init.get(lazy);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("story_share_pref", 0);
        value.set(lazy, prefs);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The last day of an earlier month whose day of the month is not before today's.
        Calendar monthEnd = Calendar.getInstance();
        int today = monthEnd.get(Calendar.DAY_OF_MONTH);
        do monthEnd.add(Calendar.DAY_OF_MONTH, -monthEnd.get(Calendar.DAY_OF_MONTH));
        while (monthEnd.get(Calendar.DAY_OF_MONTH) < today);
        try {
            // The first editor saves template 31, so My stories lists exactly one story to reopen.
            StoryEditActivity first = openFromCategory(9);
            click(first, R.id.save_button);
            await(() -> shadowOf(first).peekNextStartedActivity() != null);
            for (Calendar last : new Calendar[]{yesterday, monthEnd}) {
                // Shown the day's limit (2) that day: the editor shows it again, as the first of today.
                prefs.edit().putString("show_dialog_last_record", last.getTimeInMillis() + "-2").commit();
                MyStoryActivity mine = Robolectric.buildActivity(MyStoryActivity.class).setup().get();
                RecyclerView list = mine.findViewById(R.id.rv_my_story);
                await(() -> list.getAdapter().getItemCount() == 1);
                list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_story_thumb).performClick();
                StoryEditActivity editor = Robolectric.buildActivity(StoryEditActivity.class,
                        shadowOf(mine).getNextStartedActivity()).setup().visible().get();
                await(() -> editor.getSupportFragmentManager().findFragmentByTag("storyActivities") != null);
                assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("storyActivities"));
                // A count of 1 shows the record restarted for today, not 3 for the earlier day.
                assertTrue(prefs.getString("show_dialog_last_record", "").endsWith("-1"));
            }
        } finally {
            // initializer is put back before _value, so the lazy holds both of its original fields
            // again.
            init.set(lazy, initializer);
            value.set(lazy, unset);
        }
    }

    @Test
    public void photoLayerWithAnInnerAnimationWithoutModeIsRead() throws Exception {
        // innerAnim gives only a strength and no mode, so parsing must fall back to
        // AnimationDirection.NONE.
        JSONObject photo = new JSONObject().put("sourceType", "dynamic").put("frame", frame(360, 500, 600, 600))
                .put("innerAnim", new JSONObject().put("strength", 0.5));
        JSONObject config = new JSONObject().put("version", "1.0.0").put("projectConfig", new JSONObject().put("width", 720))
                .put("layers", new JSONArray().put(new JSONObject().put("type", "image").put("imageData", photo)));
        StoryTemplate template = StoryTemplate.parse(config, false);
        assertEquals(AnimationDirection.NONE, template.layers.get(0).imageData.innerAnimation.getMode());
    }

    /** A template whose frames give no angle, alpha or border is saved with its frames whole and opens again. */
    @Test
    public void templateWithoutAngleAlphaOrBorderIsSavedWholeAndOpensAgain() throws Exception {
        // Leaves angle, alpha and borderWidth out of every frame in plain.zip.
        writeTemplate(new File(server.filesDir(), "plain.zip"), "angle", "alpha", "borderWidth");
        server.add("story_templates", new JSONObject().put("id", 34).put("classifyId", 12).put("name", "Plain")
                .put("templateUrl", server.url() + "files/plain.zip").put("width", 720).put("height", 1280));
        StoryEditActivity editor = openFromCategory(12);
        click(editor, R.id.save_button);
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        assertEquals(StoryEditCompleteActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        List<Story> saved = offMain(StoryRepository.INSTANCE::getAllStories);
        assertEquals(1, saved.size());
        JSONArray layers = new JSONObject(saved.get(0).getTemplateJson()).getJSONArray("layers");
        JSONObject photo = layers.getJSONObject(1).getJSONObject("imageData").getJSONObject("frame");
        // The photo frame keeps its size 600 and centre y 500, along with its cornerRadius, after
        // saving.
        assertEquals(600, photo.getJSONArray("size").getInt(0));
        assertEquals(500, photo.getJSONArray("center").getInt(1));
        assertTrue(photo.has("cornerRadius"));
        JSONObject text = layers.getJSONObject(2).getJSONObject("textData").getJSONObject("textData").getJSONObject("frame");
        // The text frame's height is checked as 120 within 2, allowing for a layout-rounded value.
        assertEquals(120, text.getJSONArray("size").getDouble(1), 2);

        MyStoryActivity mine = Robolectric.buildActivity(MyStoryActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.rv_my_story);
        await(() -> list.getAdapter().getItemCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_story_thumb).performClick();
        StoryEditActivity reopened = Robolectric.buildActivity(StoryEditActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().visible().get();
        StoryEditCanvasView board = reopened.findViewById(R.id.story_edit_canvas_view);
        await(() -> board.getCurrentLayer() != null);
        assertNotNull(board.getCurrentLayer());
    }

    /** A template whose frames have square corners (no cornerRadius) is saved and opens the complete page. */
    @Test
    public void templateWithoutCornerRadiusIsSaved() throws Exception {
        // Only cornerRadius is left out of every frame in square.zip.
        writeTemplate(new File(server.filesDir(), "square.zip"), "cornerRadius");
        server.add("story_templates", new JSONObject().put("id", 35).put("classifyId", 13).put("name", "Square")
                .put("templateUrl", server.url() + "files/square.zip").put("width", 720).put("height", 1280));
        StoryEditActivity editor = openFromCategory(13);
        click(editor, R.id.save_button);
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        assertNotNull(shadowOf(editor).peekNextStartedActivity());
        assertEquals(StoryEditCompleteActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        List<Story> saved = offMain(StoryRepository.INSTANCE::getAllStories);
        assertEquals(1, saved.size());
        JSONArray layers = new JSONObject(saved.get(0).getTemplateJson()).getJSONArray("layers");
        JSONObject photo = layers.getJSONObject(1).getJSONObject("imageData").getJSONObject("frame");
        assertEquals(600, photo.getJSONArray("size").getInt(0));
        // The saved photo frame must not gain a cornerRadius the template lacked.
        assertFalse(photo.has("cornerRadius"));
    }

    /**
     * Robolectric keeps the app's statics between tests, while each test gets a new clock and new
     * folders: the last click, the shared-file roots and the saved stories of another test go.
     */
    private static void forgetStatics() throws Exception {
        Field lastClick = ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // -1 clears ClickUtils' last-click time, so the first click in the next test is not
        // compared against an earlier test's clock.
        lastClick.setLong(null, -1L);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Deletes all saved stories from a worker thread, as in the other repository calls.
        offMain(() -> {
            StoryRepository.INSTANCE.deleteStories(StoryRepository.INSTANCE.getAllStories());
            return null;
        });
    }

    /**
     * Opens the category and also waits for the editor's first layer.
     */
    private StoryEditActivity openFromCategory(int categoryId) throws Exception {
        return openFromCategory(categoryId, true);
    }

    /** The category deep link, its first template pressed, the editor started as the app starts it. */
    private StoryEditActivity openFromCategory(int categoryId, boolean loaded) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xapplink://com.ptu.photoeditor/story_category?extra_id=" + categoryId));
        // The router turns the deep link into the category screen's intent.
        Intent opened = shadowOf(Robolectric.buildActivity(DeepLinkRouterActivity.class, link).setup().get()).getNextStartedActivity();
        StoryCategoryActivity category = Robolectric.buildActivity(StoryCategoryActivity.class, opened).setup().get();
        RecyclerView list = category.findViewById(R.id.rv_story);
        // Waits until the list holds more than one item.
        await(() -> list.getAdapter().getItemCount() > 1);
        // Measures and lays out the list so its first view holder exists for the click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_story_thumb).performClick();
        Intent edit = shadowOf(category).getNextStartedActivity();
        // The thumbnail press must start the editor and not some other screen.
        assertEquals(StoryEditActivity.class.getName(), edit.getComponent().getClassName());
        StoryEditActivity editor = Robolectric.buildActivity(StoryEditActivity.class, edit).setup().visible().get();
        // loaded is false only when the caller expects no layer, as with the failed download.
        if (loaded) {
            StoryEditCanvasView board = editor.findViewById(R.id.story_edit_canvas_view);
            await(() -> board.getCurrentLayer() != null);
            assertNotNull(board.getCurrentLayer());
            // a frame is drawn, as the screen shows it (the text layers get their editors then)
            snap(editor, "story_edit_open.png");
        }
        return editor;
    }

    /**
     * Returns the first child of the menu content as a RecyclerView. This fits only while the open
     * tab shows a list, as with the font and alignment tabs.
     */
    private static RecyclerView menuContent(Activity screen) {
        return (RecyclerView) ((ViewGroup) screen.findViewById(R.id.story_menu_content)).getChildAt(0);
    }

    /** A tap at a point of the 720x1280 template. */
    private static void tap(StoryEditCanvasView view, float tx, float ty) {
        // Converts the template point to view pixels, then sends a down and an up 50 ms apart at
        // that point.
        float[] at = onView(view, tx, ty);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // Advances 400 ms so the tap's handlers and any posted work run before the caller reads
        // the result.
        idle(400);
    }

    /**
     * Drags from a template point by (dx, dy) in template units. Each of five MOVE events covers a
     * fifth of the distance, scaled to pixels. With dy 150 and scale 0.5, each step moves 15 px
     * and the UP lands 75 px below the start.
     */
    private static void drag(StoryEditCanvasView view, float tx, float ty, float dx, float dy) {
        float[] at = onView(view, tx, ty);
        float s = view.getScale();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    at[0] + dx * s * i / 5, at[1] + dy * s * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, at[0] + dx * s, at[1] + dy * s, 0));
        idle(400);
    }

    /** The template is centred in the canvas at the canvas's scale. */
    private static float[] onView(StoryEditCanvasView view, float tx, float ty) {
        // The offsets centre the 720x1280 template in the view. For example, with a 1080x1920 view
        // and scale 1.5 the offsets are zero, so (360, 1050) maps to (540, 1575).
        float s = view.getScale();
        return new float[]{(view.getWidth() - s * 720) / 2 + tx * s, (view.getHeight() - s * 1280) / 2 + ty * s};
    }

    private static void click(Activity screen, int id) {
        // Advances 600 ms before the press and 100 ms after it, so the press is spaced from
        // earlier input and its posted work runs.
        idle(600);
        screen.findViewById(id).performClick();
        idle(100);
    }

    private static File photo(Activity screen) throws Exception {
        // A 400x300 PNG of one solid colour in the cache directory. The photo layer's width is
        // later checked as 400.
        File photo = new File(screen.getCacheDir(), "sea.png");
        Bitmap sea = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        sea.eraseColor(Color.rgb(20, 90, 160));
        try (OutputStream o = new FileOutputStream(photo)) {
            sea.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return photo;
    }

    private static void snap(Activity screen, String name) throws Exception {
        View view = screen.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        // FileOutputStream throws if target/ does not exist, so the working directory must have
        // one.
        try (OutputStream o = new FileOutputStream(new File("target/" + name))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /**
     * A template archive: config.json with a static background, an empty photo layer and an input
     * text, their frames without the keys left out.
     */
    private static void writeTemplate(File zip, String... leftOut) throws Exception {
        // Builds config.json with three layers in a fixed order: a static background from bg.png,
        // an empty dynamic photo layer, and an input text "Hello" in black Roboto with alignment
        // 2. Every frame drops the keys named in leftOut.
        JSONObject config = new JSONObject().put("version", "1.0.0")
                .put("projectConfig", new JSONObject().put("duration", 3).put("backgroundColor", Color.WHITE)
                        .put("frameRate", 10).put("width", 720).put("height", 1280).put("name", "Beach"))
                .put("layers", new JSONArray()
                        .put(new JSONObject().put("type", "image").put("imageData", new JSONObject().put("sourceType", "static")
                                .put("imagePath", "bg.png").put("frame", frame(360, 640, 720, 1280, leftOut))))
                        .put(new JSONObject().put("type", "image").put("imageData", new JSONObject().put("sourceType", "dynamic")
                                .put("imagePath", "").put("frame", frame(360, 500, 600, 600, leftOut))))
                        .put(new JSONObject().put("type", "text").put("textData", new JSONObject().put("textData", new JSONObject()
                                .put("sourceType", "input").put("text", "Hello").put("fontSize", 40)
                                .put("style", new JSONObject().put("alignment", 2).put("colorValue", Color.BLACK).put("fontName", "Roboto"))
                                .put("frame", frame(360, 1050, 600, 120, leftOut))))));
        // The background image is 72x128, a tenth of the 720x1280 template.
        Bitmap bg = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        bg.eraseColor(Color.rgb(120, 200, 255));
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write(config.toString().getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("bg.png"));
            // compress writes the PNG straight into the open bg.png entry. Closing the stream at
            // the end of the try completes the archive.
            bg.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.closeEntry();
        }
    }

    private static JSONObject frame(int cx, int cy, int w, int h, String... leftOut) throws Exception {
        // Builds a frame with every key, then removes those named in leftOut. Removing a name that
        // is not present changes nothing.
        JSONObject corner = new JSONObject().put("topLeft", 0).put("topRight", 0).put("bottomLeft", 0).put("bottomRight", 0);
        JSONObject frame = new JSONObject().put("angle", 0).put("alpha", 1).put("borderWidth", 0).put("borderColor", 0)
                .put("backgroundColor", 0).put("center", new JSONArray().put(cx).put(cy))
                .put("size", new JSONArray().put(w).put(h)).put("cornerRadius", corner);
        for (String key : leftOut) {
            frame.remove(key);
        }
        return frame;
    }

    /**
     * Runs the work on a new single-thread executor and blocks until its result or its wrapped
     * failure is returned.
     */
    private static <T> T offMain(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static void idle(long ms) {
        // Advances the main looper's virtual clock by ms, running every task that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * At most 500 rounds of 10 ms virtual time and 10 ms real sleep, so the wait lasts about 5 s
     * of real time. It does not fail on timeout; callers assert afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        idle(10);
    }
}
