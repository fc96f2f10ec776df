package photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belsaren.quanodor.free.store.database.SolidStoreRepository;
import com.fennomex.camera.lite.statistics.StatisticsImpl;
import com.fennomex.camera.lite.store.StoreConfig;
import com.fennomex.camera.lite.utils.RequestInfoUtils;
import com.google.android.material.tabs.TabLayout;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.ptu.photoeditor.R;

import defPackage.EditCanvasView;
import defPackage.ExceptionLayout;
import defPackage.PhotoEditActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import quanodor.ApiConfig;
import standin.server.StandInServer;

/** The photo editor's sticker panel: store tabs from the server, a topic's stickers, a picked sticker placed on the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPanelTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private PhotoEditActivity activity;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // What the app's store start-up (StoreInit) gives the store: the common request header and statistics.
        StoreConfig.getConfig(app).setListener(RequestInfoUtils::putClientInfo).setStatistics(new StatisticsImpl());
        // The store's database is a process-wide singleton: open this test's own, not an earlier test's downloads.
        java.lang.reflect.Field database = com.belsaren.quanodor.free.store.database.SolidStoreDatabase.class.getDeclaredField("INSTANCE");
        database.setAccessible(true);
        database.set(null, null);
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    private void classify(int id, String name, int parentId) throws Exception {
        server.add("store_classify", new JSONObject().put("classifyId", id).put("classifyName", name).put("parentId", parentId));
    }

    private void sticker(int id, int topicId, String file) throws Exception {
        File png = new File(server.filesDir(), "stickers/" + file);
        png.getParentFile().mkdirs();
        if (!file.startsWith("missing")) java.nio.file.Files.write(png.toPath(), PhotoEditSteps.png(64, 48));
        server.add("store_material", new JSONObject().put("materialId", id).put("title", "s" + id).put("author", "ann")
                .put("preview", server.url() + "files/stickers/" + file).put("origin", server.url() + "files/stickers/" + file)
                .put("topicId", topicId).put("classifyList", "900000,4001," + topicId)
                .put("threeClassifyName", "Stickers,Cute,Cats").put("price", 0));
    }

    /** The editor's Sticker (10006) or Label (10007) tab, opened as a user opens it. */
    private void openPanel(int menuId) throws Exception {
        activity = PhotoEditSteps.openEditor(app);
        PhotoEditSteps.openMenu(activity, menuId);
    }

    /** The sticker layer of this id that the editor placed on the photo, or null. */
    private LayerGroup placed(String id) {
        for (ILayer layer : ((EditCanvasView) activity.findViewById(R.id.edit_canvas_view)).getStickerList()) {
            if (layer instanceof LayerGroup && id.equals(((LayerGroup) layer).getTarget().id)) {
                return (LayerGroup) layer;
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The first tab's grid once it holds this many rows, laid out. */
    private RecyclerView firstTabList(int rows) throws InterruptedException {
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
        });
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(rows, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list;
    }

    @Test
    public void showsTheStoreTabsAndAppliesAPickedSticker() throws Exception {
        classify(900000, "Stickers", 0);
        classify(4001, "Cute", 900000);
        classify(4002, "Text", 900000);
        classify(5001, "Cats", 4001);
        classify(5002, "Dogs", 4001);
        sticker(101, 5001, "cat1.png");
        sticker(102, 5001, "cat2.png");

        openPanel(10006);
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Cute", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Text", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());

        // The first tab pages in its topics: a title row, then the topic's stickers.
        RecyclerView list = firstTabList(4);
        TextView title = (TextView) list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cats", title.getText().toString());

        // Tapping a sticker downloads it and places it on the photo with its file.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> placed("101") != null);
        LayerGroup sticker = placed("101");
        assertNotNull(sticker);
        assertEquals(0, sticker.getTarget().type);
        assertEquals(64, BitmapFactory.decodeFile(sticker.getTarget().path).getWidth());
        // The download is recorded, so the next listing shows the sticker as present.
        waitFor(() -> SolidStoreRepository.INSTANCE.findMaterial(app, "101") != null);
        assertEquals(sticker.getTarget().path, SolidStoreRepository.INSTANCE.findMaterial(app, "101").getLocalPath());
    }

    @Test
    public void aStickerThatFailsToDownloadIsReportedAndNotApplied() throws Exception {
        classify(900000, "Stickers", 0);
        classify(4001, "Cute", 900000);
        classify(5001, "Cats", 4001);
        sticker(103, 5001, "missing.png");

        openPanel(10006);
        RecyclerView list = firstTabList(2);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.store_download_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(null, placed("103"));
        // The row leaves its progress state and offers the download again.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_download_flag).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.support_skbar_progress).getVisibility());
    }

    @Test
    public void theLabelTabShowsTheEmptyStateThenReloadsAndPlacesALabel() throws Exception {
        openPanel(10007);
        ExceptionLayout state = activity.findViewById(R.id.exception_layout);
        waitFor(() -> state.getCurrentState() == ExceptionLayout.LayoutState.EMPTY);
        assertEquals(ExceptionLayout.LayoutState.EMPTY, state.getCurrentState());

        classify(900000, "Stickers", 0);
        classify(9007, "Labels", 900000);
        classify(9101, "Hello", 9007);
        // A sticker topic under the same root is not a label.
        classify(4001, "Cute", 900000);
        classify(5001, "Cats", 4001);
        sticker(201, 9101, "hello.png");
        activity.findViewById(R.id.tv_reload).performClick();
        waitFor(() -> state.getCurrentState() == ExceptionLayout.LayoutState.DATA);
        assertEquals(ExceptionLayout.LayoutState.DATA, state.getCurrentState());
        // The one label category needs no tab strip.
        assertEquals(View.GONE, activity.findViewById(R.id.tablayout).getVisibility());

        // The category's labels are listed as items; a tapped one is placed as a label layer.
        RecyclerView list = firstTabList(1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> placed("201") != null);
        assertEquals(2, placed("201").getTarget().type);
    }
}
