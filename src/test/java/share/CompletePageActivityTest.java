/*
 * Exercises CompletePageActivity, built each time from the intent that EditActivityLauncher starts
 * from a plain editor activity. It checks the result card's share row (wallpaper, square post and
 * share apps, and what each entry starts), the feed style that loads materials from the server
 * named by ApiConfig.PROPERTY, and the feed's impression logging through SquareManager's analytics
 * callback. Every RecyclerView is measured and laid out by hand, since rows are only created once
 * a list has a size. tearDown undoes the global state the tests set: Glide, the SquareManager
 * callback, the server and the system property.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.belsaren.quanodor.materialugc.bean.MaterialBean;
import com.fennomex.camera.lite.square.SquareManager;

import org.json.JSONObject;

import com.belsaren.quanodor.free.model.DownloadTask;
import com.belsaren.quanodor.free.square.bean.Mission;

import defPackage.CompletePageActivity;
import defPackage.MomentUploadActivity;
import defPackage.EditActivityLauncher;
import quanodor.ApiConfig;
import quanodor.CompletePageAdapter;
import quanodor.FeedBean;
import standin.server.StandInServer;

/** The save-complete page, opened with the intent an editor builds after saving. */
@RunWith(RobolectricTestRunner.class)
public class CompletePageActivityTest {

    /**
     * Set only by openFeedPage; it stays null in the other tests, which is why tearDown checks it.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        Glide.tearDown();
        SquareManager.setCallback(null, null);
        if (server != null) server.stop();
        // Cleared last so a later test does not send its requests to a server that has already
        // stopped.
        System.clearProperty(ApiConfig.PROPERTY);
    }

    @Test
    public void savedPictureShowsWithItsShareTargets() throws Exception {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        File saved = new File(editor.getCacheDir(), "saved.jpg");
        // 720 by 1280 is the size for which the wallpaper entry is expected below.
        Bitmap picture = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(saved)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(editor.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        shadowOf(editor.getPackageManager()).addIntentFilterForActivity(whatsapp, send);

        // The same path is passed twice; the start is captured on the editor's shadow rather than
        // run, and that intent then opens the page.
        EditActivityLauncher.start(editor, saved.getPath(), saved.getPath());
        Intent opened = shadowOf(editor).getNextStartedActivity();
        CompletePageActivity page = Robolectric.buildActivity(CompletePageActivity.class, opened).setup().get();
        // Runs work the page posted to the main looper during setup.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_open_image).getVisibility());
        RecyclerView content = page.findViewById(R.id.rv_content);
        // The list creates no rows until it is measured and laid out, so it is given a fixed size
        // of 1080 by 2400 first.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 2400);
        View head = content.getChildAt(0);
        assertNotNull(head.findViewById(R.id.iv_image));

        // The picture is large enough for a wallpaper: that entry comes first, then the square post, then the share apps.
        RecyclerView targets = shareTargets(head);
        // With exactly one share app registered above, the count is 1 + 1 + 1.
        assertEquals(3, targets.getAdapter().getItemCount());
        assertEquals(page.getString(R.string.title_set_wallpaper),
                ((TextView) targets.getChildAt(0).findViewById(R.id.share_app_name)).getText().toString());

        TestSupport.forgetLastClick();
        // Both resets come right before the click, so it is handled as a first click with fresh
        // file-provider roots.
        TestSupport.forgetFileProviderRoots();
        // Position 2 is the share app, after the wallpaper and post entries.
        targets.getChildAt(2).findViewById(R.id.share_app_icon_view).performClick();
        Intent shared = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(whatsapp, shared.getComponent());
        // The stream is a URI for the saved file, so only its ending is checked.
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().endsWith("saved.jpg"));
    }

    /**
     * Measures the share row at full width and at most 400 px high, then lays it out, so that its
     * entries exist as children.
     */
    private static RecyclerView shareTargets(View head) {
        RecyclerView targets = head.findViewById(R.id.rv_share);
        targets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        targets.layout(0, 0, 1080, 400);
        return targets;
    }

    @Test
    public void postEntryOfAMissionsResultOpensTheMomentUpload() throws Exception {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        File saved = new File(editor.getCacheDir(), "mission.jpg");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // As the collage editor hands on its square mission after saving.
        Mission mission = new Mission(new JSONObject().put("id", 5).put("nm", "Sky").put("bt", 0).put("et", 1).put("tn", ""), false);
        // task.source comes back as the upload's form_source, and mission id 5 as its mission_id.
        DownloadTask task = new DownloadTask();
        task.source = "collage_photoedit_page";
        // This overload also hands on the task and the mission.
        EditActivityLauncher.start(editor, saved.getPath(), saved.getPath(), task, mission);
        CompletePageActivity page = Robolectric.buildActivity(CompletePageActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        RecyclerView content = page.findViewById(R.id.rv_content);
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 2400);
        // For this picture the post entry is the first child of the share row, labelled with
        // app_name.
        View post = shareTargets(content.getChildAt(0)).getChildAt(0);
        assertEquals(page.getString(R.string.app_name), ((TextView) post.findViewById(R.id.share_app_name)).getText().toString());

        TestSupport.forgetLastClick();
        post.findViewById(R.id.share_app_icon_view).performClick();
        // The upload is started for a result, so it shows up in the for-result queue together with
        // its request code.
        ShadowActivity.IntentForResult upload = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MomentUploadActivity.class.getName(), upload.intent.getComponent().getClassName());
        assertEquals(10001, upload.requestCode);
        assertEquals(5L, upload.intent.getLongExtra("mission_id", -1));
        assertEquals(saved.getPath(), upload.intent.getStringExtra("moment_file"));
        assertEquals("collage_photoedit_page", upload.intent.getStringExtra("form_source"));
    }

    /** Opens the feed page (style 1) as an editor does after saving, the server's feed holding the given items. */
    private CompletePageActivity openFeedPage(String... items) throws Exception {
        // As the app's start does (ConfigManager); the feed page's ad manager reads it.
        com.fennomex.camera.lite.AppHelper.init(org.robolectric.RuntimeEnvironment.getApplication());
        // The server's url goes into the system property that ApiConfig reads; tearDown stops the
        // server and clears the property.
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        File config = new File(editor.getFilesDir(), "config/cloud.prop");
        config.getParentFile().mkdirs();
        // Written before the page is built, so the page starts in style 1, the feed style.
        Files.write(config.toPath(), "result_page_style=1\n".getBytes(StandardCharsets.UTF_8));
        // Each item is a JSON object added under the server's feed key.
        for (String item : items) server.add("feed", new JSONObject(item));
        File saved = new File(editor.getCacheDir(), "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        EditActivityLauncher.start(editor, saved.getPath(), saved.getPath());
        CompletePageActivity page = Robolectric.buildActivity(CompletePageActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        CompletePageAdapter adapter = (CompletePageAdapter) ((RecyclerView) page.findViewById(R.id.rv_content)).getAdapter();
        // Polls up to 100 times at 20 ms, about 2 s, pumping the main looper until position 1, the
        // first item after the result card, is filled.
        for (int i = 0; i < 100 && adapter.getItem(1) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }

    @Test
    public void feedPageListsTheServersMaterialsBelowTheResult() throws Exception {
        CompletePageActivity page = openFeedPage("{\"dt\":1,\"id\":5,\"ti\":\"Hat\",\"c1\":3,\"c2\":4,\"tp\":6,\"aut\":{\"nm\":\"Ann\"}}",
                "{\"dt\":2,\"id\":7}");
        RecyclerView content = page.findViewById(R.id.rv_content);
        CompletePageAdapter adapter = (CompletePageAdapter) content.getAdapter();
        // The page asks for materials only (the square is on), after the result card.
        assertEquals(1792, ((FeedBean) adapter.getItem(0)).getType());
        assertEquals(5L, ((MaterialBean) ((FeedBean) adapter.getItem(1)).getData()).getMaterialId());
        // Of the two items only the dt 1 one, id 5, is listed, so position 2 is empty.
        assertEquals(null, adapter.getItem(2));
        // The material shows as a card under the result.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // 4000 px of height leaves room for the card at position 1 to be laid out and bound.
        content.layout(0, 0, 1080, 4000);
        // findViewHolderForAdapterPosition returns a holder only for a row that has been laid out,
        // as done above.
        View card = content.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Hat", ((TextView) card.findViewById(R.id.tv_feed_title)).getText().toString());
        assertEquals("Ann", ((TextView) card.findViewById(R.id.tv_feed_author)).getText().toString());
    }

    @Test
    @Config(qualifiers = "h1600dp") // the result card and its share row fill a small screen
    public void aFeedCardIsLoggedOnceHoweverOftenItIsSeen() throws Exception {
        List<Bundle> logged = new ArrayList<>();
        // Collects only the flow_card bundles; the string events are ignored.
        SquareManager.setCallback(null, new SquareManager.AnalyticsCallback() {
            @Override public void onBundleEvent(int eventId, Bundle bundle) {
                if ("flow_card".equals(bundle.getString("name_s"))) logged.add(bundle);
            }
            @Override public void onEvent(String event, String instName, String opt1, String opt2, String opt3) { }
            @Override public void onAltEvent(String event, String instName, String opt1, String opt2, String opt3) { }
        });
        // Twenty stickers with ids 10 to 29, all of type 1 and strategy hot, so the first logged
        // card can be matched by its id.
        String[] stickers = new String[20];
        for (int i = 0; i < stickers.length; i++) {
            stickers[i] = "{\"dt\":1,\"id\":" + (10 + i) + ",\"c1\":900000,\"c2\":1,\"tp\":1,\"strategy\":\"hot\"}";
        }
        RecyclerView content = openFeedPage(stickers).findViewById(R.id.rv_content);
        // Lets the first impressions be logged before the scroll.
        shadowOf(Looper.getMainLooper()).idle();
        // A scroll that settles logs what is on screen again: the cards already logged are not.
        content.smoothScrollBy(0, 1);
        content.stopScroll();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(logged.isEmpty());
        Set<String> ids = new HashSet<>();
        // Set.add returns false for an id seen before, so any card logged twice fails here.
        for (Bundle card : logged) assertTrue(ids.add(card.getString("content_id_s")));
        Bundle first = logged.get(0);
        assertEquals("10", first.getString("content_id_s"));
        assertEquals("material", first.getString("content_type_s"));
        assertEquals("sticker", first.getString("category_id_s"));
        // position_s is 0 for id 10 although that card sits at adapter position 1, under the
        // result card.
        assertEquals("0", first.getString("position_s"));
        assertEquals("hot", first.getString("strategy_s"));
    }
}
