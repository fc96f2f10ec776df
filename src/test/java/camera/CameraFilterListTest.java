/*
 * Checks the camera's filter swipe against two filter sources: the built-in presets and a list
 * served by StandInServer, whose URL goes into the ApiConfig.PROPERTY system property. setUp
 * starts the server, registers one group holding a Kodak filter, and empties FilterManager's
 * filterMap by reflection, because FilterManager.INSTANCE outlives a single test. Each test opens
 * MainActivity with gotoCamera, polls until both sources are loaded, builds the camera from the
 * intent main started, and swipes left on the preview's top layer. The second test also takes a
 * picture with two filters.
 */
package camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsaren.quanodor.free.activity.MainActivity;
import com.bumptech.glide.Glide;
import com.camera.lite.business.filter.Filter;
import com.camera.lite.business.filter.FilterManager;
import com.fennomex.camera.lite.AppHelper;
import com.fennomex.camera.lite.statistics.StatisticsImpl;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.store.StoreConfig;
import com.fennomex.camera.lite.utils.RequestInfoUtils;
import com.ptu.photoeditor.R;

import defPackage.EditActivity;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The camera's filter swipe: the filters come from assets/filter.json (built in) and the
 * server's cut/v3/filter/list, which the app's start loads.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFilterListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port. server.url() then gives the real address,
        // used both for the API property and for the zip URL below.
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        // Sets the store config the app's start would set, since only the Application is built
        // here.
        StoreConfig.getConfig(app).setListener(RequestInfoUtils::putClientInfo).setStatistics(new StatisticsImpl());
        AppHelper.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A new process: FilterManager (one object for the whole test run) holds no online list yet.
        java.lang.reflect.Field map = FilterManager.class.getDeclaredField("filterMap");
        map.setAccessible(true);
        ((Map<?, ?>) map.get(FilterManager.INSTANCE)).clear();
        // One group: type 1, classifyId 7, holding a single filter 300001 named Kodak whose zip is
        // served by the same server. getFilterMap(1) is later searched for it.
        server.add("filter_classify", new JSONObject().put("type", 1).put("classifyId", 7).put("classifyName", "Film")
                .put("filters", new JSONArray().put(new JSONObject().put("id", 300001).put("name", "Kodak")
                        .put("zipUrl", server.url() + "files/filter/Kodak.7z"))));
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the property after each test keeps one test's address
        // out of the next.
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        // Glide keeps a process-wide instance; tearing it down stops its state from carrying into
        // the next test.
        Glide.tearDown();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 rounds of 50 ms, about 10 s, idling the main looper each round so
        // callbacks posted from background work run. The final assert fails the test on timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Scans every group in the map and returns true on the first filter whose filterName equals
     * name; an empty map gives false.
     */
    private static boolean lists(Map<String, List<Filter>> map, String name) {
        for (List<Filter> group : map.values()) {
            for (Filter filter : group) {
                if (name.equals(filter.filterName)) return true;
            }
        }
        return false;
    }

    private static void swipeLeft(ViewGroup preview) {
        // The preview's last child is taken as the topmost touch layer, and the swipe is sent to
        // it directly.
        ViewGroup layer = (ViewGroup) preview.getChildAt(preview.getChildCount() - 1);
        long t = SystemClock.uptimeMillis();
        // Down at x 600, a move to 400, then up at 200, all at the same y: a 400-pixel leftward
        // drag over 20 ms.
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 500, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 500, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 500, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipingStepsThroughTheBuiltInAndTheServersFilters() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("gotoCamera", true)).setup().get();
        waitFor(() -> lists(FilterManager.INSTANCE.getFilterMap(1), "Kodak")
                && lists(FilterManager.INSTANCE.getPresetFilterMap(), "Mono"));
        // The built-in filters are unpacked from their asset archives.
        Filter sunny = FilterManager.INSTANCE.getPresetFilterMap().get("Warm").get(0);
        assertNotNull(sunny.onLineFilterPath);

        Intent open = shadowOf(main).getNextStartedActivity();
        EditActivity camera = Robolectric.buildActivity(EditActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = camera.findViewById(R.id.tv_filter_name);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            swipeLeft(camera.findViewById(R.id.camera_view));
            shown.add(name.getText().toString());
        }
        // The four presets come first in this order, then the online Kodak, and the sixth swipe
        // lands on Original.
        assertEquals(List.of("Sunny", "Amber", "Frost", "Mono", "Kodak", "Original"), shown);
    }

    /** A shot with a built-in filter and one with an online filter not downloaded yet are each saved and shown. */
    @Test
    public void aShotWithAFilterIsSavedAndShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the output folder room for the shots, as CameraTest does.
        ShadowStatFs.registerStats(FileUtils2.getOutputDirectory(), 100000, 100000, 100000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("gotoCamera", true)).setup().get();
        waitFor(() -> lists(FilterManager.INSTANCE.getFilterMap(1), "Kodak")
                && FilterManager.INSTANCE.getPresetFilterMap().get("Warm").get(1).onLineFilterPath != null);
        EditActivity camera = Robolectric.buildActivity(EditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (String filter : new String[]{"Amber", "Kodak"}) {
            // The camera picks its default filter 900 ms after it opens; the user swipes after that.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            // Swipes at most six times, the length of one full round in the test above, until the
            // wanted name shows.
            for (int i = 0; i < 6 && !filter.equals(((TextView) camera.findViewById(R.id.tv_filter_name)).getText().toString()); i++) {
                swipeLeft(camera.findViewById(R.id.camera_view));
            }
            // Listing taken before the shot, so a save shows as exactly one more entry.
            String[] before = FileUtils2.getOutputDirectory().list();
            camera.findViewById(R.id.take_pic_btn).performClick();
            waitFor(() -> FileUtils2.getOutputDirectory().list().length == before.length + 1);
            // Advances the main looper 300 ms so that delayed posts after the save can run before
            // the photo view is checked.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            assertEquals(View.VISIBLE, camera.findViewById(R.id.show_photo_view).getVisibility());
            // Back returns to the camera, so the next filter in the loop is chosen from the live
            // preview.
            camera.findViewById(R.id.ll_camera_back).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
