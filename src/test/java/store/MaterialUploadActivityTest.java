/*
 * Robolectric tests that drive the material upload page against a StandInServer started for each
 * test, with its URL placed in the ApiConfig property. Each test opens MaterialUploadActivity in
 * one of two ways: through the store's upload banner, or through the settings page's classify
 * entry. A picture is fed in by answering the photo chooser's started intent, and the test then
 * checks what the server keeps in its "store_material" list. start seeds a three-level classify
 * tree and the signed-in user "me"; stop undoes the property, the account and Glide. The waitFor
 * and find helpers come from StoreActivityTest.
 */
package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static store.StoreActivityTest.find;
import static store.StoreActivityTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import defPackage.ClassifyNavigator;
import defPackage.MaterialUploadActivity;
import defPackage.SelectPhotoActivity;
import defPackage.StoreActivity;
import defPackage.StoreTopicActivity;
import defPackage.TopicChooseActivity;
import defPackage.UriNavigator;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quanodor.AccountInfo;
import quanodor.AccountUtils;
import quanodor.ApiConfig;
import quanodor.ChooserHelper;
import quanodor.StoreInit;
import standin.server.StandInServer;

/** The store's upload banner opens the material upload; a picture, a topic and "Upload" put it in the store. */
@RunWith(RobolectricTestRunner.class)
public class MaterialUploadActivityTest {

    /**
     * Robolectric's application, used to init the app helpers and as the files directory for the
     * test picture and the topic cache.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        StoreActivityTest.forgetLastClick();
        // Port 0 lets the server take any free port, so url() is read from the running server.
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        com.fennomex.camera.lite.AppHelper.init(app);
        StoreInit.init(app);
        ChooserHelper.start(app);
        // Top-level category 800000 (parentId 0); the store link below opens it, and the uploaded
        // material is expected to carry it as materialTypeId.
        server.add("store_classify", new JSONObject().put("classifyId", 800000).put("classifyName", "Backgrounds").put("parentId", 0));
        server.add("store_classify", new JSONObject().put("classifyId", 4801).put("classifyName", "Nature").put("parentId", 800000));
        // 5801 sits under sub-tab 4801 and is the single topic the topic chooser lists; its id
        // comes back as the material's topicId.
        server.add("store_classify", new JSONObject().put("classifyId", 5801).put("classifyName", "Sky").put("parentId", 4801));
        // The record for "me" supplies the name "Ann" that the upload test expects as the
        // material's author.
        server.add("users", new JSONObject().put("supaNo", "me").put("userName", "Ann"));
        AccountUtils.setAccountForTest(new AccountInfo("me"));
    }

    @After
    public void stop() {
        // Cleared before the server stops, so no later test starts signed in as "me".
        AccountUtils.setAccountForTest(null);
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        // Drops Glide's singleton so the next test's application builds a new one.
        Glide.tearDown();
    }

    /**
     * Opens the store through its deep link with type=800000, waits for the upload banner to show,
     * taps it, and builds the upload page from the intent the banner started.
     */
    private MaterialUploadActivity openFromStore() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        UriNavigator.openUri(home, "home_page", "photoeditor://deeplink/store?type=800000");
        // getNextStartedActivity hands over the intent UriNavigator started from the plain home
        // activity.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> store.findViewById(R.id.solid_store_upload_banner) != null
                && store.findViewById(R.id.solid_store_upload_banner).getVisibility() == View.VISIBLE);
        // The banner drops a click that follows another within its interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        store.findViewById(R.id.solid_store_upload_banner).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(MaterialUploadActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the banner's own intent, so whatever the banner put in it reaches the upload
        // page.
        return Robolectric.buildActivity(MaterialUploadActivity.class, intent).setup().get();
    }

    /**
     * Measures at exactly 1080 wide and at most 1920 tall, then lays out at the measured height; a
     * RecyclerView creates its child views only on layout, so getChildAt would return null without
     * this.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** "Add": the tips first, then the album's chooser, which hands back the picture. */
    private static void pick(MaterialUploadActivity upload, File picture) {
        // The picture grid; in an empty grid its first child is the "Add" cell.
        RecyclerView pictures = upload.findViewById(R.id.material_pic_view);
        layout(pictures);
        pictures.getChildAt(0).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        ((CheckBox) tips.findViewById(R.id.mainCheckBox)).setChecked(true);
        tips.findViewById(R.id.btn_next).performClick();
        Intent chooser = shadowOf(upload).getNextStartedActivity();
        // The tips lead on to SelectPhotoActivity; the test does not build it and answers its
        // intent directly.
        assertEquals(SelectPhotoActivity.class.getName(), chooser.getComponent().getClassName());
        // RESULT_OK with a one-path list, as the chooser returns it; the file is not checked here,
        // which lets the failing test pass a path that was never written.
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("chooser_result_picture_list", new ArrayList<>(Collections.singletonList(picture.getPath()))));
    }

    @Test
    public void pictureAndTopicUploadToTheStore() throws Exception {
        // Coming from the store banner, the upload page knows the store category 800000.
        MaterialUploadActivity upload = openFromStore();

        // Without a picture the upload is refused.
        upload.findViewById(R.id.upload_confirm).performClick();
        // With no picture chosen, confirm only shows this toast.
        assertEquals(upload.getString(R.string.mugc_upload_confirm_not_satisfy_content), ShadowToast.getTextOfLatestToast());

        File picture = new File(app.getFilesDir(), "sky.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 64×48 JPEG, so this upload can read its picture, unlike "gone.jpg" in
            // the failing test.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pick(upload, picture);

        // The topic, from the server's topics.
        upload.findViewById(R.id.topic_container).performClick();
        // Tapping the topic field starts the topic chooser, which is checked by class and then
        // built from that intent.
        Intent topicIntent = shadowOf(upload).getNextStartedActivity();
        assertEquals(TopicChooseActivity.class.getName(), topicIntent.getComponent().getClassName());
        TopicChooseActivity topics = Robolectric.buildActivity(TopicChooseActivity.class, topicIntent).setup().get();
        RecyclerView topicList = topics.findViewById(R.id.recycler_view);
        // The list fills from the server asynchronously; one row is topic 5801, the only topic in
        // the seeded tree.
        waitFor(() -> topicList.getAdapter() != null && topicList.getAdapter().getItemCount() == 1);
        layout(topicList);
        topicList.getChildAt(0).performClick();
        // Robolectric does not route results between activities built by hand, so the chooser's
        // result code and intent are passed to the upload page explicitly.
        shadowOf(upload).receiveResult(topicIntent, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        // "Sky" is the classifyName of topic 5801.
        assertEquals("Sky", ((TextView) upload.findViewById(R.id.topic_name)).getText().toString());

        upload.findViewById(R.id.upload_confirm).performClick();
        // waitFor gives up after 500 rounds without failing, so a timeout shows up in the
        // assertions below.
        waitFor(() -> server.list("store_material").length() == 1);
        // The page shows the success for 800 ms, then closes.
        waitFor(() -> {
            // Each round moves the main looper's clock on by 100 ms; after about eight rounds the
            // 800 ms delay has passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return upload.isFinishing();
        });
        JSONArray materials = server.list("store_material");
        assertEquals(1, materials.length());
        JSONObject material = materials.getJSONObject(0);
        // 800000 is the type from the store link, carried through the banner's intent.
        assertEquals(800000, material.getInt("materialTypeId"));
        assertEquals(5801, material.getInt("topicId"));
        assertEquals("Ann", material.getString("author"));
        assertTrue(upload.isFinishing());
        assertEquals(upload.getString(R.string.square_moment_upload_success), ShadowToast.getTextOfLatestToast());

        // The store's topic page lists it.
        StoreTopicActivity topicPage = Robolectric.buildActivity(StoreTopicActivity.class,
                new Intent(app, StoreTopicActivity.class).putExtra("topic", "5801")).setup().get();
        RecyclerView grid = topicPage.findViewById(R.id.recycler_view);
        // The topic page lists the new material from the server.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    /** A topic list cached in a file cut short is read again from the server. */
    @Test
    public void truncatedTopicCacheLoadsTopicsFromServer() throws Exception {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        // The settings entry, opened with classify -1, starts the upload page without a store
        // category.
        ClassifyNavigator.openClassify(settings, "settings_page", -1L);
        MaterialUploadActivity upload = Robolectric.buildActivity(MaterialUploadActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // On the first visit the topics load from the server and are cached. Before the second
        // visit the cache file is overwritten with cut-off JSON, and that visit must still show
        // the one topic.
        for (int visit = 0; visit < 2; visit++) {
            upload.findViewById(R.id.topic_container).performClick();
            TopicChooseActivity topics = Robolectric.buildActivity(TopicChooseActivity.class, shadowOf(upload).getNextStartedActivity()).setup().get();
            RecyclerView topicList = topics.findViewById(R.id.recycler_view);
            waitFor(() -> topicList.getAdapter() != null && topicList.getAdapter().getItemCount() == 1);
            assertEquals(1, topicList.getAdapter().getItemCount());
            // Finishing the chooser returns to the upload page for the next visit's tap.
            topics.finish();
            // The first visit cached the list; the file is then cut short.
            File cache = new File(app.getFilesDir(), "topic_list_cache.json");
            try (FileOutputStream out = new FileOutputStream(cache)) {
                // A JSON array cut off mid-key, so the cached list cannot be parsed.
                out.write("[{\"classifyId\":800000,\"chi".getBytes());
            }
        }
    }

    /** A picture that fails offers a retry; failing again ends the upload, and nothing is stored. */
    @Test
    public void pictureFailingTwiceEndsTheUpload() throws Exception {
        // The settings page's "upload" entry.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        // Opened from settings, so no category is set, and no topic is chosen before confirm.
        ClassifyNavigator.openClassify(settings, "settings_page", -1L);
        MaterialUploadActivity upload = Robolectric.buildActivity(MaterialUploadActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // "gone.jpg" is never written, so reading the picture fails on each try.
        pick(upload, new File(app.getFilesDir(), "gone.jpg"));

        upload.findViewById(R.id.upload_confirm).performClick();
        // The latest dialog is now the upload progress dialog, not the tips dialog shown by pick.
        Dialog progress = ShadowDialog.getLatestDialog();
        // operation_container shows once the first attempt has failed.
        waitFor(() -> progress.findViewById(R.id.operation_container).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, progress.findViewById(R.id.operation_container).getVisibility());
        // The retry fails as well, because the file is still missing.
        progress.findViewById(R.id.retry).performClick();
        waitFor(() -> !progress.isShowing());
        assertEquals(upload.getString(R.string.square_moment_upload_failed), ShadowToast.getTextOfLatestToast());
        // Neither attempt stored a material.
        assertEquals(0, server.list("store_material").length());
    }
}
