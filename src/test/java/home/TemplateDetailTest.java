/*
 * Runs the template path from a details_routes link to the editor against a local server.
 * useTemplate serves a template list and a zip archive, follows the link through
 * DeepLinkRouterActivity, TemplateLinkActivity and TemplateDetailActivity, presses Use, and builds
 * CutoutEditActivity from the resulting intent. Each test then polls with waitFor, because the
 * archive is downloaded and decoded off the main thread. It checks canvas pixels against the
 * colours the archive was built with. The server, its address in the ApiConfig.PROPERTY system
 * property and Glide are set up and torn down per test, as all three would otherwise outlive it.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belsaren.quanodor.free.activity.MainActivity;
import com.belsaren.quanodor.gallery.TestMediaStore;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import defPackage.CutoutEditActivity;
import defPackage.CutoutEditCanvasView;
import defPackage.DeepLinkRouterActivity;
import defPackage.SelectPhotoActivity;
import defPackage.TemplateDetailActivity;
import defPackage.TemplateLinkActivity;
import quanodor.ApiConfig;
import quanodor.GalleryDataManager;
import quanodor.StickerInfo;
import standin.server.StandInServer;

/** The details_routes link opens the template detail page with the server's templates; "Use" opens the editor, which applies the template (asking for a photo for its photo layer). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateDetailTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        // Glide.tearDown resets Glide's process-wide instance so image loads begun in one test do
        // not reach the next.
        Glide.tearDown();
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
    }

    @Test
    public void linkShowsLinkedTemplateAndUseOpensItsEditor() throws Exception {
        // t2's archive: a blue background picture and no layers.
        CutoutEditActivity page = useTemplate("background.png", "");
        CutoutEditCanvasView canvas = page.findViewById(R.id.cut_edit_canvas_view);
        View overlay = page.findViewById(R.id.edit_text);
        // The background bitmap alone is not enough: the edit_text view turning INVISIBLE is
        // awaited too before pixels are read.
        waitFor(() -> canvas.getBackgroundBitmap() != null && overlay.getVisibility() == View.INVISIBLE);
        assertEquals(Color.BLUE, canvas.getBackgroundBitmap().getPixel(30, 20));
        // the template tab that opens with it starts no share page by itself (only its share button does)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Up to 50 tries of 20 ms give delayed starts about another second; waitFor does not
        // assert, so the null check after it is the real test.
        waitFor(50, () -> shadowOf(page).peekNextStartedActivity() != null);
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** A template with a photo layer asks for a photo; the picked photo's cut-out takes that layer's place on t2's background. */
    @Test
    public void aPhotoTemplatesPickedPhotoIsCutAndTheTemplateApplied() throws Exception {
        // The layers text starts with a comma because useTemplate appends it right after the
        // background object; the matrix shifts the 20 by 20 person.png sample by 20 and 10.
        CutoutEditActivity page = useTemplate("background.png", ",\"foreground\":[{\"sticker_type\":1,\"name\":\"person.png\",\"width\":20,"
                + "\"height\":20,\"matrix\":[1,0,20,0,1,10,0,0,1]}]");
        ShadowActivity.IntentForResult[] prompt = new ShadowActivity.IntentForResult[1];
        // The editor asks for a photo with request code 1007; the matching intent is kept to build
        // the album flow and to route its result back.
        waitFor(() -> (prompt[0] = shadowOf(page).getNextStartedActivityForResult()) != null && prompt[0].requestCode == 1007);
        java.lang.reflect.Field gallery = GalleryDataManager.class.getDeclaredField("instance");
        gallery.setAccessible(true);
        gallery.set(null, null);
        TestMediaStore.install();
        File camera = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera");
        TestMediaStore.addImage(RuntimeEnvironment.getApplication(), camera, "me.png", 1_600_000_000_000L);
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A 200 by 200 white photo with a red circle of radius 50 at its centre; that centre pixel
        // is what the cut-out check reads.
        photo.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawCircle(100, 100, 50, red);
        try (FileOutputStream out = new FileOutputStream(new File(camera, "me.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, prompt[0].intent).setup().get();
        SelectPhotoActivity album = Robolectric.buildActivity(SelectPhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View albumPage = ((ViewPager) album.findViewById(R.id.select_photo_pager)).getChildAt(0);
        RecyclerView[] timeline = new RecyclerView[1];
        waitFor(() -> {
            // Each try lays the page out at 1080 by 1920 again, so rows added since the last try
            // get a size; more than two items are needed before position 2 can be clicked.
            albumPage.layout(0, 0, 1080, 1920);
            timeline[0] = albumPage.findViewById(com.ellevan.edit.R.id.recyclerView);
            return timeline[0] != null && timeline[0].getAdapter().getItemCount() > 2;
        });
        timeline[0].layout(0, 0, 1080, 1920);
        // the timeline: the date, then the photo, which the editor cuts by itself
        timeline[0].findViewHolderForAdapterPosition(2).itemView.findViewById(com.ellevan.edit.R.id.image_view).performClick();
        // The album's result is handed back by hand under the editor's original request, because
        // these activities are built separately and Robolectric does not deliver it otherwise.
        shadowOf(page).receiveResult(prompt[0].intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        CutoutEditCanvasView canvas = page.findViewById(R.id.cut_edit_canvas_view);
        // A mask wider than 20 pixels shows the layer now holds the cut photo rather than the 20
        // by 20 green sample from the archive.
        waitFor(() -> canvas.getLayersList().size() == 1 && canvas.getLayersList().get(0).getMaskBitmap().getWidth() > 20);
        assertEquals(1, canvas.getLayersList().size());
        Bitmap cut = canvas.getLayersList().get(0).getMaskBitmap();
        assertEquals(Color.RED, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
        assertEquals(Color.BLUE, canvas.getBackgroundBitmap().getPixel(30, 20));
    }

    /** A template whose background picture sits in a folder of its archive is applied with that picture. */
    @Test
    public void aTemplateWithItsPictureInAFolderIsApplied() throws Exception {
        // The zip entry and the config's background name both carry the images/ folder, so the
        // picture must be found by its path inside the archive.
        CutoutEditActivity page = useTemplate("images/background.png", "");
        CutoutEditCanvasView canvas = page.findViewById(R.id.cut_edit_canvas_view);
        waitFor(() -> canvas.getBackgroundBitmap() != null);
        assertEquals(Color.BLUE, canvas.getBackgroundBitmap().getPixel(30, 20));
    }

    /** The details_routes link to t2, whose archive holds config.json (a blue background at the given path, then the given layers), its pictures and a green sample photo; "Use" on it: the editor. */
    private CutoutEditActivity useTemplate(String background, String layers) throws Exception {
        // t1 is added before t2, so the detail page has two templates and the link's templateId
        // must pick the second one.
        server.add("templates", new JSONObject().put("id", "t1").put("classifyId", 4).put("name", "Balloons"));
        File zip = new File(server.filesDir(), "tpl/t2.zip");
        zip.getParentFile().mkdirs();
        Bitmap blue = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        Bitmap green = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write(("{\"version\":4,\"mode\":1,\"data\":{\"background\":{\"type\":\"0\",\"width\":60,\"height\":40,"
                    + "\"name\":\"" + background + "\"}" + layers + "}}").getBytes());
            out.putNextEntry(new ZipEntry(background));
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.putNextEntry(new ZipEntry("person.png"));
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.add("templates", new JSONObject().put("id", "t2").put("classifyId", 4).put("name", "Cake")
                .put("templateUrl", server.url() + "files/tpl/t2.zip"));
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("xapplink://com.ptu.photoeditor/details_routes?templateId=t2&categoryId=4&title=Party"));
        // Each page is built from the intent the page before it started, following the link
        // through the router and the link page to the detail page.
        DeepLinkRouterActivity router = Robolectric.buildActivity(DeepLinkRouterActivity.class, link).setup().get();
        TemplateLinkActivity linked = Robolectric.buildActivity(TemplateLinkActivity.class,
                shadowOf(router).getNextStartedActivity()).setup().get();
        TemplateDetailActivity detail = Robolectric.buildActivity(TemplateDetailActivity.class,
                shadowOf(linked).getNextStartedActivity()).setup().get();
        RecyclerView pages = detail.findViewById(R.id.rv_template_detail);
        waitFor(() -> pages.getAdapter().getItemCount() > 0);
        assertEquals(2, pages.getAdapter().getItemCount());
        int width = detail.getResources().getDisplayMetrics().widthPixels;
        // The list is measured and laid out at screen width and 1600 pixels so its items are bound
        // before the shown template is read.
        pages.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, width, 1600);
        assertEquals("t2", detail.shownTemplate().getId());

        // the editor takes one launch each 1.5 s (CutoutEditActivity.shouldAllowLaunch); this test's may follow another's
        java.lang.reflect.Field lastLaunch = CutoutEditActivity.class.getDeclaredField("lastClickTime");
        lastLaunch.setAccessible(true);
        // Two seconds back is past the 1.5 s window, so the Use click below is allowed to launch
        // the editor.
        lastLaunch.setLong(null, System.currentTimeMillis() - 2000);
        detail.findViewById(R.id.tv_use).performClick();
        Intent editor = shadowOf(detail).getNextStartedActivity();
        assertEquals(CutoutEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("t2", ((StickerInfo) editor.getSerializableExtra("extra_data")).getId());

        // The editor downloads t2 and applies it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        return Robolectric.buildActivity(CutoutEditActivity.class, editor).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 300 tries of 20 ms sleep give about six seconds, plus the main-looper work.
        waitFor(300, done);
    }

    private static void waitFor(int tries, BooleanSupplier done) throws InterruptedException {
        // The check runs before each sleep, so a condition that already holds costs no wait; on
        // timeout the loop just ends and the caller's assertions report it.
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Sleeping lets download and decode threads move on, and idling then runs the results
            // they posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
