/*
 * Runs the background panel's picture tab against collections and photos served by a
 * StandInServer. start points ApiConfig's property at the server, grants media permissions and
 * sets StoreConfig's client-info listener and statistics; stop reverses that and resets Glide. The
 * test seeds two collections and three photos and hosts the fragment in a bare FragmentActivity.
 * It waits for the tabs and the first collection's page, then presses a picture and checks what
 * the tab listener received. waitFor awaits background loading by alternating a main-looper idle
 * with a short real sleep.
 */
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
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.cutout.ui.tab.fragment.CutoutLegacyStoreFragment;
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
import quanodor.StickerInfo;
import standin.server.StandInServer;

/**
 * The background panel's picture tab (TabOperationPresenter/OperationTabUi page type 11):
 * the collections as tabs of its store, a collection's pictures paged in, a pressed picture
 * downloaded and handed to the panel as the new background.
 */
@RunWith(RobolectricTestRunner.class)
public class CutoutLegacyStoreTabTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private FragmentActivity activity;
    /**
     * Written by the tab listener when a picture is handed over, and read by the assertions after
     * waitFor.
     */
    private StickerInfo picked;
    private int pickedLevel;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        StoreConfig.getConfig(app).setListener(RequestInfoUtils::putClientInfo).setStatistics(new StatisticsImpl());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    /**
     * Writes a 50 x 20 green PNG under the server's files dir at unsplash/<id>.png. It then
     * registers a photo record whose preview and origin point at that file through the server
     * url's files/ path; classifyList and collectionId both name the collection.
     */
    private void photo(int id, int collectionId) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(server.filesDir(), "unsplash/" + id + ".png");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), png.toByteArray());
        String url = server.url() + "files/unsplash/" + id + ".png";
        server.add("unsplash_photos", new JSONObject().put("materialId", id).put("collectionId", collectionId)
                .put("classifyList", String.valueOf(collectionId)).put("threeClassifyName", "Unsplash")
                .put("title", "p" + id).put("author", "ann").put("preview", url).put("origin", url).put("price", 0));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of a looper idle and a 10 ms sleep, about 5 s of real time. It
        // returns without failing, so the caller's assertions are what report a timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void showsTheCollectionsAndHandsOnAPressedPicture() throws Exception {
        server.add("unsplash_collections", new JSONObject().put("classifyId", 71).put("classifyName", "Nature"));
        server.add("unsplash_collections", new JSONObject().put("classifyId", 72).put("classifyName", "City"));
        // Trace: collection 71 gets photos 701 and 702 and collection 72 gets 703, so the first
        // tab's page should hold exactly 2 items.
        photo(701, 71);
        photo(702, 71);
        photo(703, 72);

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        activity = controller.get();
        // The app theme is set before create so that views inflated under it, such as the
        // TabLayout, resolve their theme attributes.
        activity.setTheme(R.style.AppTheme);
        // Only create runs before the content view and fragment are added; start, resume and
        // visible follow once commitNow has attached the fragment synchronously.
        controller.create();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        // As the background panel sets up its picture tab.
        CutoutLegacyStoreFragment tab = new CutoutLegacyStoreFragment();
        // Page type 11 is the value the listener must report back as the level.
        tab.setPageType(11);
        tab.setTabListener((sticker, level) -> {
            picked = sticker;
            pickedLevel = level;
        });
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), tab).commitNow();
        controller.start().resume().visible();

        TabLayout tabs = activity.findViewById(R.id.tablayout);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Nature", tabs.getTabAt(0).getText().toString());
        assertEquals("City", tabs.getTabAt(1).getText().toString());

        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // The list is measured and laid out at 1080 x 1600 so that it creates view holders;
        // findViewHolderForAdapterPosition returns null for a position with no laid-out view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> picked != null);
        assertNotNull(picked);
        // Position 0 is photo 701. The listener receives it checked, with the page type as its
        // level, and with a file path that decodes to the 50-pixel-wide picture.
        assertEquals("701", picked.getId());
        assertEquals(11, pickedLevel);
        assertTrue(picked.getChecked());
        assertEquals(50, BitmapFactory.decodeFile(picked.getFilePath()).getWidth());
    }
}
