/*
 * Checks the store_res deep link, from the router screen through the EventTracker screen that
 * finishes after starting the material's editor, down to the editor applying the downloaded
 * background, and checks that an unknown id starts nothing and shows a toast. Each test runs
 * against a StandInServer holding three store materials, and the app is pointed at it through the
 * ApiConfig system property. The shared open helper drives router then tracker and returns the
 * finished tracker, so each test can read what it started. Static singletons that outlive a test
 * class (the default EventBus, the gallery manager) are cleared by reflection so earlier state
 * cannot reach this test.
 */
package store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belsaren.quanodor.free.activity.MainActivity;
import com.belsaren.quanodor.gallery.TestMediaStore;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import defPackage.CutoutEditActivity;
import defPackage.CutoutEditCanvasView;
import defPackage.DeepLinkRouterActivity;
import defPackage.EventTracker;
import defPackage.SelectPhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quanodor.ApiConfig;
import quanodor.GalleryDataManager;
import quanodor.GraffitiView;
import quanodor.MaterialInfo;
import quanodor.StoreInit;
import quanodor.UploadProgressDialog2;
import standin.server.StandInServer;

/** The store resource link (store_res?materialId=...): the material opens in its editor; an unknown id opens nothing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreResLinkTest {
    /**
     * The Robolectric application of the running test, used for permissions, strings and the files
     * directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    /**
     * Runs before each test: it resets the bus, starts the server, points the app at it and
     * registers the three materials.
     */
    @Before
    public void start() throws Exception {
        // Store pages that earlier test classes left open (their Glide torn down) would hear this test's
        // downloads on the default EventBus: this test has its own.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        // The field is private, so it has to be made accessible before it can be written.
        bus.setAccessible(true);
        // A null default instance makes EventBus.getDefault() build a fresh bus the next time it
        // is asked.
        bus.set(null, null);
        server = StandInServer.start(0);
        // This is set ahead of the init calls below, so anything they read from the property
        // already points at this server.
        System.setProperty(ApiConfig.PROPERTY, server.url());
        com.fennomex.camera.lite.AppHelper.init(app);
        StoreInit.init(app);
        // All three materials have type 1000000 and topic 5101, and their origin is
        // files/bg/<id>.png on this server. Only 101 is titled Sky; the others are Sea.
        for (long id : new long[] {101, 102, 103}) {
            // 103's picture is not on the server: its download fails.
            server.add("store_material", new JSONObject().put("materialId", id).put("materialTypeId", 1000000)
                    .put("title", id == 101 ? "Sky" : "Sea").put("topicId", 5101).put("origin", server.url() + "files/bg/" + id + ".png"));
        }
    }

    /**
     * Undoes the start method, so later test classes find no property naming a stopped server and
     * get a fresh Glide.
     */
    @After
    public void stop() {
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    /**
     * Follows a store_res link for one id: the router must start EventTracker, and the tracker
     * must then finish. The finished tracker is returned so the caller can read the intent it
     * started, or see that it started none.
     */
    private static EventTracker open(String materialId) throws Exception {
        // This is reset before every link, because open runs several times within one test.
        StoreActivityTest.forgetLastClick();
        DeepLinkRouterActivity router = Robolectric.buildActivity(DeepLinkRouterActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("xapplink://com.ptu.photoeditor/store_res?materialId=" + materialId))).setup().get();
        Intent intent = shadowOf(router).getNextStartedActivity();
        // Fails here if the router sends the link to any other screen.
        assertEquals(EventTracker.class.getName(), intent.getComponent().getClassName());
        EventTracker tracker = Robolectric.buildActivity(EventTracker.class, intent).setup().get();
        // The tracker does its lookup asynchronously, so this polls until it finishes. The assert
        // below turns a timeout into a failure at this point.
        StoreActivityTest.waitFor(tracker::isFinishing);
        assertTrue(tracker.isFinishing());
        return tracker;
    }

    /** Each link's background is downloaded and applied in the editor, which then asks for a photo (the picked photo's cut-out goes on the canvas); a failed download says so. */
    @Test
    public void theEditorAppliesEachLinksBackgroundThenAsksForAPhotoAndAFailedDownloadSaysSo() throws Exception {
        // The album used by the 101 path reads media images, so those reads must be granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        new File(server.filesDir(), "bg").mkdirs();
        for (String id : new String[] {"101", "102", "103"}) {
            // Each round makes a 60x40 solid blue PNG, and its bytes are compared later with the
            // file the editor downloaded.
            Bitmap blue = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            blue.eraseColor(Color.BLUE);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            blue.compress(Bitmap.CompressFormat.PNG, 100, png);
            byte[] picture = png.toByteArray();
            // Only 101 and 102 get their file on the server. 103's origin then has nothing to
            // serve, so its download fails.
            if (!id.equals("103")) Files.write(new File(server.filesDir(), "bg/" + id + ".png").toPath(), picture);
            EventTracker tracker = open(id);
            // The activities the link started so far are left out (Robolectric lists them with code -1).
            while (shadowOf(tracker).getNextStartedActivityForResult() != null) { }
            // With the for-result queue drained, the next plain start is the editor's intent.
            CutoutEditActivity editor = Robolectric.buildActivity(CutoutEditActivity.class, shadowOf(tracker).getNextStartedActivity()).setup().get();
            // Success shows up as the photo prompt started for a result; failure shows up as the
            // upload progress dialog. The wait ends on whichever comes first.
            StoreActivityTest.waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null
                    || ShadowDialog.getLatestDialog() instanceof UploadProgressDialog2);
            if (id.equals("103")) {
                TextView state = ShadowDialog.getLatestDialog().findViewById(R.id.upload_state_txt);
                // The failure text is the download-fail string, then ", ", then the tap-to-retry
                // string. After this, 103 has nothing more to check.
                assertEquals(app.getString(R.string.store_download_fail) + ", " + app.getString(R.string.store_tap_retry), state.getText().toString());
                continue;
            }
            ShadowActivity.IntentForResult prompt = shadowOf(editor).getNextStartedActivityForResult();
            // A successful apply asks for a photo with request code 1004, and the CHOOSEIMAGE
            // extra set to true.
            assertEquals(1004, prompt.requestCode);
            assertTrue(prompt.intent.getBooleanExtra("CHOOSEIMAGE", false));
            // The editor keeps the applied material in a private field, which is read here by
            // reflection.
            java.lang.reflect.Field material = CutoutEditActivity.class.getDeclaredField("material");
            material.setAccessible(true);
            MaterialInfo applied = (MaterialInfo) material.get(editor);
            assertTrue(applied.isLocal());
            // Byte-for-byte equality shows that the local file is exactly the PNG the server
            // served.
            assertArrayEquals(picture, Files.readAllBytes(new File(applied.getLocalPath()).toPath()));
            // Only the first material goes on through the album and the cut. 102 stops after its
            // background check.
            if (id.equals("101")) pickCutAndNext(editor, prompt);
        }
    }

    /** The prompt's album: a tapped photo (a red circle) is cut, and Next puts the cut-out on the canvas over the link's background, the background no layer. */
    private void pickCutAndNext(CutoutEditActivity editor, ShadowActivity.IntentForResult prompt) throws Exception {
        // Clearing the gallery manager's singleton makes it read the test media store installed
        // next, and not a list cached by an earlier test.
        java.lang.reflect.Field gallery = GalleryDataManager.class.getDeclaredField("instance");
        gallery.setAccessible(true);
        gallery.set(null, null);
        TestMediaStore.install();
        File camera = new File(app.getFilesDir(), "DCIM/Camera");
        TestMediaStore.addImage(app, camera, "person.png", 1_600_000_000_000L);
        // The photo is 200x200 white with a red circle of radius 50 at its centre, so the pixel at
        // (100, 100) is red.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawCircle(100, 100, 50, red);
        try (FileOutputStream out = new FileOutputStream(new File(camera, "person.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // MainActivity, given the prompt's intent, starts the album screen. The album is then
        // built from that start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, prompt.intent).setup().get();
        SelectPhotoActivity album = Robolectric.buildActivity(SelectPhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View page = ((ViewPager) album.findViewById(R.id.select_photo_pager)).getChildAt(0);
        RecyclerView[] timeline = new RecyclerView[1];
        // Each poll lays the page out again so its RecyclerView exists and binds. The wait ends
        // once the adapter has more than two items.
        StoreActivityTest.waitFor(() -> {
            page.layout(0, 0, 1080, 1920);
            timeline[0] = page.findViewById(com.ellevan.edit.R.id.recyclerView);
            return timeline[0] != null && timeline[0].getAdapter().getItemCount() > 2;
        });
        timeline[0].layout(0, 0, 1080, 1920);
        // the timeline: the date, then the photo
        timeline[0].findViewHolderForAdapterPosition(2).itemView.findViewById(com.ellevan.edit.R.id.image_view).performClick();
        // Hands the album's result code and intent back to the editor as the answer to the prompt.
        shadowOf(editor).receiveResult(prompt.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // the cut panel, once its mask is in: Next
        View decor = editor.getWindow().getDecorView();
        StoreActivityTest.waitFor(() -> StoreActivityTest.find(decor, GraffitiView.class).stream().anyMatch(GraffitiView::hasMask));
        // Advances the main looper's clock by 2 s, so delayed work posted after the mask arrives
        // has run before Next is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        View next = StoreActivityTest.find(decor, GraffitiView.class).get(0);
        while (next.findViewById(R.id.next_button) == null) next = (View) next.getParent();
        StoreActivityTest.forgetLastClick();
        next.findViewById(R.id.next_button).performClick();
        CutoutEditCanvasView canvas = editor.findViewById(R.id.cut_edit_canvas_view);
        StoreActivityTest.waitFor(() -> !canvas.getLayersList().isEmpty());
        // Exactly one layer is expected: the cut-out. The background is kept apart and is not a
        // layer.
        assertEquals(1, canvas.getLayersList().size());
        Bitmap cut = canvas.getLayersList().get(0).getMaskBitmap();
        // The centre of the cut-out bitmap must be the red of the circle.
        assertTrue(cut != null && cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2) == Color.RED);
        // the link's background (a blue picture) stays the canvas's background under the cut-out
        assertEquals(Color.BLUE, canvas.getBackgroundBitmap().getPixel(30, 20));
    }

    /**
     * 101 and 102 must each start the editor with their own MaterialInfo, and 999 must start
     * nothing.
     */
    @Test
    public void eachLinkOpensItsMaterialAndAnUnknownIdSaysSo() throws Exception {
        for (String id : new String[] {"101", "102"}) {
            Intent editor = shadowOf(open(id)).getNextStartedActivity();
            assertEquals(CutoutEditActivity.class.getName(), editor.getComponent().getClassName());
            // The material travels as a Serializable under extra_arg2, and its id must match the
            // link's.
            assertEquals(id, ((MaterialInfo) editor.getSerializableExtra("extra_arg2")).getId());
        }
        // 999 is not among the server's materials, so the tracker finishes without starting
        // anything and shows the no-data toast.
        assertNull(shadowOf(open("999")).getNextStartedActivity());
        assertEquals(app.getString(com.ptu.photoeditor.R.string.community_no_data), ShadowToast.getTextOfLatestToast());
    }

    /** A store link with a material id (store?materialId=) opens that material, as the store_res link does. */
    @Test
    public void storeLinkWithAMaterialIdOpensTheMaterial() {
        // Here the store link goes to MainActivity directly, not to the router.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("xapplink://com.ptu.photoeditor/store?materialId=101"))).setup().get();
        Intent started;
        // Skips every started intent that has no component or is not EventTracker. The loop stops
        // at the first EventTracker intent or when the queue is empty.
        while ((started = shadowOf(main).getNextStartedActivity()) != null && (started.getComponent() == null
                || !EventTracker.class.getName().equals(started.getComponent().getClassName()))) { }
        // If no EventTracker was started, started is null, and null is compared with "101" so the
        // test fails.
        assertEquals("101", started == null ? null : started.getStringExtra("materialId"));
    }
}
