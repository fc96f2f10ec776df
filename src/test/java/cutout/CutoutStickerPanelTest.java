package cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.statistics.StatisticsImpl;
import com.fennomex.camera.lite.store.StoreConfig;
import com.fennomex.camera.lite.utils.RequestInfoUtils;
import com.google.android.material.tabs.TabLayout;
import com.ptu.photoeditor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import quanodor.ApiConfig;
import quanodor.ColorPanelCallback;
import quanodor.CutoutStickerPanel;
import quanodor.LayerListener;
import quanodor.StickerInfo;
import standin.server.StandInServer;

/**
 * The cutout editor's status-sticker panel (CutoutMenuProvider.getStatusTab: mode 5, menu 23106):
 * the store's third-level categories as tabs, a tab's stickers paged in, a pressed sticker
 * downloaded and handed to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class CutoutStickerPanelTest {

    /**
     * The Robolectric application, used for the permission grant and the store config.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private FragmentActivity activity;
    /**
     * Set by the editor callback when the panel hands over a sticker; it stays null until then,
     * which is what the last wait polls for.
     */
    private StickerInfo applied;

    private final ColorPanelCallback editor = new ColorPanelCallback() {
        @Override
        public void onColorApplied(StickerInfo info) {
        }

        @Override
        public void onOpacityChanged(int i) {
        }

        @Override
        public void applySticker(StickerInfo info) {
            applied = info;
        }
    };

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        // The property takes the server's url(), so the server has to be started first.
        System.setProperty(ApiConfig.PROPERTY, server.url());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Configured here, before the panel below is created and starts loading.
        StoreConfig.getConfig(app).setListener(RequestInfoUtils::putClientInfo).setStatistics(new StatisticsImpl());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    /**
     * Adds one record to the server's store_classify collection; parentId hangs it under another
     * category, and in this test 0 marks the top of the tree.
     */
    private void classify(int id, String name, int parentId) throws Exception {
        server.add("store_classify", new JSONObject().put("classifyId", id).put("classifyName", name).put("parentId", parentId));
    }

    /**
     * Writes a 40x30 solid blue PNG to status/<id>.png under the server's files directory, then
     * registers a material whose preview and origin both point at that file's URL; for example, id
     * 301 becomes files/status/301.png. classifyList chains root, status category and topic, for
     * example "900000,9007,9101".
     */
    private void sticker(int id, int topicId) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(server.filesDir(), "status/" + id + ".png");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), png.toByteArray());
        String url = server.url() + "files/status/" + id + ".png";
        server.add("store_material", new JSONObject().put("materialId", id).put("title", "s" + id).put("author", "ann")
                .put("preview", url).put("origin", url).put("topicId", topicId)
                .put("classifyList", "900000,9007," + topicId).put("price", 0));
    }

    /**
     * Polls at most 500 times, each round running queued main-looper tasks and then sleeping 10 ms
     * so work on other threads can finish, about 5 s of wall time in all. On a timeout it returns
     * quietly, and the assertions after each call report the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void showsTheStatusTabsAndAppliesAPressedSticker() throws Exception {
        // Tree: Stickers > Status > Happy and Sad; both stickers are filed under Happy, so Sad has
        // none.
        classify(900000, "Stickers", 0);
        classify(9007, "Status", 900000);
        classify(9101, "Happy", 9007);
        classify(9102, "Sad", 9007);
        sticker(301, 9101);
        sticker(302, 9101);

        // As the provider builds it.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        activity = controller.get();
        // Set before create so that views inflated later resolve the app theme; Material's
        // TabLayout needs such a theme.
        activity.setTheme(R.style.AppTheme);
        controller.create();
        // Mode 5, menu id 23106 and title "Status" are the values the class comment gives; the
        // listener is attached before createView.
        CutoutStickerPanel panel = new CutoutStickerPanel(5);
        LayerListener item = new LayerListener(23106);
        item.title = "Status";
        panel.setMenuItem(item);
        panel.setListener(editor);
        activity.setContentView(panel.createView(LayoutInflater.from(activity)));
        controller.start().resume().visible();

        TabLayout tabs = activity.findViewById(R.id.tablayout);
        // Also waits for the second tab's custom view, because titles are read from custom
        // TextViews; tab order follows the category order, Happy then Sad.
        waitFor(() -> tabs.getTabCount() == 2 && tabs.getTabAt(1).getCustomView() != null);
        assertEquals("Happy", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Sad", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());

        // The first tab pages in its stickers.
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // An explicit measure and layout makes the RecyclerView bind view holders; without them,
        // findViewHolderForAdapterPosition would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);

        // A press downloads the sticker; once it is there the editor gets it with its file.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> applied != null);
        assertNotNull(applied);
        // Position 1 holds sticker 302, the second one added.
        assertEquals("302", applied.getId());
        assertTrue(applied.getChecked());
        // A width of 40 shows that the file at the applied path is the downloaded PNG written by
        // sticker().
        assertEquals(40, BitmapFactory.decodeFile(applied.getFilePath()).getWidth());
    }
}
