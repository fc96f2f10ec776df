/*
 * Exercises the cutout editor's panels through its visible controls. setUp starts a StandInServer
 * seeded with sticker and template categories, writes a 120 x 80 red picture, opens the editor as
 * a project edit and waits for the picture to become a layer. Tests find controls by their shown
 * text with shown and press them with press, which clears ClickUtils' static click time and then
 * runs the looper for 1.5 s. Store, mission and moment records are added to the server per test.
 * The save and post flows continue into CompletePageActivity and MomentUploadActivity, built from
 * the intents the editor records.
 */
package cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsaren.quanodor.free.model.DownloadTask;
import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.ptu.photoeditor.R;

import defPackage.CutoutEditActivity;
import defPackage.CutoutEditCanvasView;
import quanodor.ApiConfig;
import standin.server.StandInServer;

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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The cutout editor's panels: the layer bar lists entries, the edit tab's Background panel closes with Back (the
 * add row returns), the Template and Effects panels show the server's records, and a picture of
 * the Background panel's store tab becomes the background.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutPanelsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private CutoutEditActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        com.fennomex.camera.lite.AppHelper.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // The Effects panel test looks for this category name and sticker name, and the Template
        // panel test looks for the template category name.
        server.add("sticker_classify", new JSONObject().put("typeId", 10020187).put("classifyId", 5).put("classifyName", "Glow")
                .put("stickers", new JSONArray().put(new JSONObject().put("id", "701").put("name", "Neon")
                        .put("zipUrl", server.url() + "files/p/neon.zip"))));
        server.add("template_classify", new JSONObject().put("classifyId", 9).put("classifyName", "Party")
                .put("templates", new JSONArray().put(new JSONObject().put("id", "801").put("name", "Balloons")
                        .put("templateUrl", server.url() + "files/p/t.zip"))));

        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = new File(app.getFilesDir(), "person.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        java.lang.reflect.Field last = CutoutEditActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Setting the time 2000 ms in the past clears the editor's launch window, so
        // launchProjectEdit starts it.
        last.setLong(null, System.currentTimeMillis() - 2000);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CutoutEditActivity.launchProjectEdit(caller, new DownloadTask(), file.getAbsolutePath(), true);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        activity = Robolectric.buildActivity(CutoutEditActivity.class, intent).setup().get();
        CutoutEditCanvasView canvas = activity.findViewById(R.id.cut_edit_canvas_view);
        // Waits up to 100 rounds of idle(100) for the first layer, then gives the editor another
        // second so each test starts from a settled screen.
        for (int i = 0; i < 100 && canvas.getLayersList().isEmpty(); i++) {
            idle(100);
        }
        idle(1000);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    /**
     * Runs ms / 100 rounds, each advancing the main looper 100 ms and sleeping 10 ms of real time.
     * Because of integer division, idle(1500) is 15 rounds and any value under 100 does nothing.
     */
    private static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text and that isShown
     * reports as on screen. Returns null when no view matches.
     */
    private static TextView shown(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private TextView shown(String text) {
        return shown(activity.getWindow().getDecorView(), text);
    }

    /**
     * Throws a NullPointerException when no shown TextView has that text, so a missing control
     * fails the test at this point.
     */
    private void press(String text) throws Exception {
        java.lang.reflect.Field last = ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // ClickUtils' last click time is static, so it is cleared before each press to keep a
        // quick series of presses from being dropped.
        last.setLong(null, -1L);
        shown(text).performClick();
        idle(1500);
    }

    @Test
    public void backClosesTheBackgroundPanelAndTheAddRowReturns() throws Exception {
        // The layer bar: one entry per layer, no tool rows.
        assertNotNull(shown(app.getString(R.string.cutout_add_cutout)));
        assertNull(shown(app.getString(R.string.cutout_tool_apply)));
        press(app.getString(R.string.cut_edit_edit));
        press(app.getString(R.string.background));
        // Opening the Background panel hides the add-cutout row.
        assertNull(shown(app.getString(R.string.cutout_add_cutout)));

        activity.onBackPressed();
        idle(500);
        // Back closes the panel rather than the editor, so the activity keeps running and the add
        // row is shown again.
        assertTrue(!activity.isFinishing());
        assertNotNull(shown(app.getString(R.string.cutout_add_cutout)));
    }

    @Test
    public void templateAndEffectsPanelsShowTheServersRecords() throws Exception {
        press(app.getString(R.string.cut_edit_edit));
        press(app.getString(R.string.template));
        assertNotNull(shown("Party"));
        // Back closes the Template panel so that the edit tab can be opened again for Effects.
        activity.onBackPressed();
        idle(500);

        press(app.getString(R.string.cut_edit_edit));
        press(app.getString(R.string.effects));
        assertNotNull(shown("Glow"));
        assertNotNull(shown("Neon"));
    }

    @Test
    public void templatePanelOfflineShowsLoadingFailed() throws Exception {
        // The server can't be reached when the Template panel loads its categories.
        System.setProperty(ApiConfig.PROPERTY, "http://127.0.0.1:1/");
        // The property is changed after setUp, so only loads made from here on, such as the
        // Template panel's categories, use the unreachable address; tearDown clears it.
        press(app.getString(R.string.cut_edit_edit));
        press(app.getString(R.string.template));
        String failed = app.getString(R.string.store_load_failed);
        // Polls up to 50 times, each a 100 ms real sleep followed by one looper round, for the
        // failure text.
        for (int i = 0; i < 50 && shown(failed) == null; i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertNotNull(shown(failed));
    }

    @Test
    public void aStorePictureOfTheBackgroundPanelBecomesTheBackground() throws Exception {
        storeWithABluePicture();
        press(app.getString(R.string.cut_edit_edit));
        press(app.getString(R.string.background));
        idle(1500);
        assertNotNull(shown("Nature"));
        assertNotNull(shown("City"));
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Only material 901 belongs to the first tab, Nature, so that page holds exactly one item.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(2000);
        CutoutEditCanvasView canvas = activity.findViewById(R.id.cut_edit_canvas_view);
        // The background element takes the material's id, and its bitmap is the 60 x 40 blue file
        // the server hosts, read at its centre (30, 20).
        assertEquals("901", canvas.getBackgroundLayerElement().id);
        assertEquals(60, canvas.getBackgroundBitmap().getWidth());
        assertEquals(Color.BLUE, canvas.getBackgroundBitmap().getPixel(30, 20));
    }

    /** The square's background mission of the picked picture's tab goes with the result to the save page and its post. */
    @Test
    public void theSquaresBackgroundMissionIsPostedWithTheSavedResult() throws Exception {
        // Mission 7's mas_mc and mas_sc equal the store's root classify id 800000 and the Nature
        // id 4801. Mission 8 carries neither value, and only mission 7's id must reach the post.
        server.add("missions", new JSONObject().put("id", 7).put("nm", "Nature week").put("bt", 0).put("et", 1).put("tn", "")
                .put("ty", 0).put("st", 1).put("mas_mc", 800000).put("mas_sc", 4801));
        server.add("missions", new JSONObject().put("id", 8).put("nm", "Grids").put("bt", 0).put("et", 1).put("tn", "").put("ty", 1).put("st", 1));
        storeWithABluePicture();
        press(app.getString(R.string.cut_edit_edit));
        press(app.getString(R.string.background));
        idle(1500);
        // The tab of the mission's collection is marked.
        assertNotNull(shown("Nature \u2022"));
        ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.recyclerView))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(2000);
        // Storage is mounted and given 100000 blocks so that save goes on to open the next page.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(
                com.fennomex.camera.lite.utils.FileUtils2.getOutputDirectoryPath(), 100000, 100000, 100000);
        activity.findViewById(R.id.save_button).performClick();
        Intent saved = null;
        // Polls up to 100 rounds for the page that save starts; each round runs idle(200) and then
        // another 50 ms sleep.
        for (int i = 0; i < 100 && saved == null; i++) {
            idle(200);
            Thread.sleep(50);
            saved = shadowOf(activity).getNextStartedActivity();
        }
        defPackage.CompletePageActivity page = Robolectric.buildActivity(defPackage.CompletePageActivity.class, saved).setup().get();
        androidx.recyclerview.widget.RecyclerView content = page.findViewById(R.id.rv_content);
        // Laid out at 1080 x 2400 so its rows exist and can be searched.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 2400);
        java.lang.reflect.Field last = ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1L);
        ((View) shown(content, app.getString(R.string.app_name)).getParent()).findViewById(R.id.share_app_icon_view).performClick();
        // The share icon beside the row titled with the app's name starts the post screen for a
        // result, and its intent carries mission id 7 as a long.
        org.robolectric.shadows.ShadowActivity.IntentForResult post = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(7L, post.intent.getLongExtra("mission_id", -1));

        // Posting it (signed in, the agreement accepted) stores the moment with the mission.
        defPackage.MomentUploadActivity upload = Robolectric.buildActivity(defPackage.MomentUploadActivity.class, post.intent).setup().get();
        // Answers the upload screen's own request for a result with code 1001 and no data. The
        // test then idles so the UGCAgreementDialogFragment is shown before its agree button is
        // pressed.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, 1001, null);
        idle(200);
        ((androidx.fragment.app.DialogFragment) upload.getSupportFragmentManager().findFragmentByTag("UGCAgreementDialogFragment"))
                .requireView().findViewById(R.id.tvAgree).performClick();
        // Waits up to 300 rounds of idle(100) for the server to hold a moment; the moment's
        // mission_id is stored as the string "7".
        for (int i = 0; i < 300 && server.list("moments").length() == 0; i++) idle(100);
        assertEquals("7", server.list("moments").getJSONObject(0).getString("mission_id"));
    }

    /**
     * Trace of the tree: 800000 is the root, 4801 Nature and 4802 City are its children and become
     * the tabs, and 5801 sits under Nature. Material 901 belongs to 5801, and its classifyList
     * names that whole path. Its preview and origin point at a 60 x 40 blue PNG written under the
     * server's files dir at m/blue.png.
     */
    private void storeWithABluePicture() throws Exception {
        server.add("store_classify", new JSONObject().put("classifyId", 800000).put("classifyName", "Backgrounds").put("parentId", 0));
        server.add("store_classify", new JSONObject().put("classifyId", 4801).put("classifyName", "Nature").put("parentId", 800000));
        server.add("store_classify", new JSONObject().put("classifyId", 4802).put("classifyName", "City").put("parentId", 800000));
        server.add("store_classify", new JSONObject().put("classifyId", 5801).put("classifyName", "Sky").put("parentId", 4801));
        String url = server.url() + "files/m/blue.png";
        server.add("store_material", new JSONObject().put("materialId", 901).put("title", "Blue").put("topicId", 5801)
                .put("preview", url).put("origin", url).put("classifyList", "800000,4801,5801").put("price", 0));
        Bitmap blue = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        File file = new File(server.filesDir(), "m/blue.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void afterAddingAStickerTheBackgroundPanelsCloseAsksFirst() throws Exception {
        // Adds a sticker first and closes its panel with Back, so the editor holds an edit before
        // the Background panel opens.
        press(app.getString(R.string.cutout_add_sticker));
        activity.onBackPressed();
        idle(500);
        press(app.getString(R.string.cut_edit_edit));
        press(app.getString(R.string.background));
        View close = null;
        // Keeps the last visible close_button among the touchables, since more than one panel may
        // hold one.
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            if (v.getId() == R.id.close_button && v.isShown()) close = v;
        }
        close.performClick();
        idle(500);
        // ShadowDialog.getLatestDialog gives the newest dialog, which must be showing and contain
        // the close question's text.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertNotNull(shown(dialog.getWindow().getDecorView(), app.getString(R.string.cutout_close_message)));
    }

    @Test
    public void backWithAnEditShowsTheDiscardQuestionAndItsOtherChoiceReverts() throws Exception {
        // The picture put on the canvas is an edit (undo is on), so Back asks first.
        View undo = activity.findViewById(R.id.undo_button);
        assertTrue(undo.isEnabled());
        activity.onBackPressed();
        idle(500);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // Cancel uses the platform's string and the other choice uses the retry string; each must
        // be shown and laid out with a nonzero width.
        String cancel = app.getString(android.R.string.cancel);
        String other = app.getString(R.string.retry);
        for (String text : new String[] {app.getString(R.string.discard_all_changes), cancel, other}) {
            TextView view = shown(root, text);
            assertTrue(text, view != null && view.getWidth() > 0);
        }
        // Cancel keeps the page and its edit; the other choice takes every step back and stays.
        shown(root, cancel).performClick();
        idle(500);
        assertTrue(!dialog.isShowing() && !activity.isFinishing() && undo.isEnabled());
        // The second Back must bring up the same dialog object, because root from the first Back
        // is searched again for the other choice.
        activity.onBackPressed();
        idle(500);
        shown(root, other).performClick();
        idle(500);
        // The other choice reverts every step, so undo turns off while the dialog closes and the
        // editor stays open.
        assertTrue(!dialog.isShowing() && !activity.isFinishing() && !undo.isEnabled());
    }

    @Test
    public void leavingTheEditorAsksAndConfirmLeaves() throws Exception {
        // The cloud config turns the cutout editor's exit question on (no recommendation in it).
        exitQuestion(1);
        try {
            activity.onBackPressed();
            idle(500);
            // The question is an EnhanceRewardDialog fragment under the tag
            // ExitCutEditDialogFragment; pressing its positive button confirms, and the activity
            // then finishes.
            androidx.fragment.app.Fragment asked = activity.getSupportFragmentManager().findFragmentByTag("ExitCutEditDialogFragment");
            assertTrue(asked instanceof defPackage.EnhanceRewardDialog);
            assertTrue(!activity.isFinishing());
            android.app.AlertDialog dialog = (android.app.AlertDialog) ((androidx.fragment.app.DialogFragment) asked).getDialog();
            dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            idle(500);
            assertTrue(activity.isFinishing());
        } finally {
            // Reset to 0 in finally, because GamelyPlayHelper.INSTANCE is a singleton whose state
            // would otherwise carry over to later tests, even when an assertion fails.
            exitQuestion(0);
        }
    }

    /**
     * Writes gamely_play.json under files/config with exit_cutout's enable flag set to the given
     * value. It then calls onFileUpdated with that file name so the helper picks up the new flag.
     */
    private void exitQuestion(int enable) throws Exception {
        File config = new File(new File(app.getFilesDir(), "config"), "gamely_play.json");
        config.getParentFile().mkdirs();
        try (java.io.FileWriter w = new java.io.FileWriter(config)) {
            w.write("{\"data\":[],\"exit_cutout\":{\"enable\":" + enable + ",\"interval_date\":3,\"max_count\":3}}");
        }
        com.fennomex.camera.lite.utils.GamelyPlayHelper.INSTANCE.onFileUpdated("gamely_play.json");
    }
}
