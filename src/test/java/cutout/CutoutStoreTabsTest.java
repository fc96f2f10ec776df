package cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.belsaren.quanodor.gallery.TestMediaStore;
import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.ptu.photoeditor.R;

import defPackage.CutoutEditActivity;
import defPackage.CutoutEditCanvasView;
import quanodor.ApiConfig;
import standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * "+ Sticker" offers "my stickers" (the stickers saved before) beside the online tab; a pick adds it as a layer.
 * The Background panel's gallery tab lists the albums; a picked picture becomes the background.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutStoreTabsTest {
    /**
     * A fresh root directory for the media files in each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private CutoutEditActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        com.fennomex.camera.lite.AppHelper.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Installed before any test calls addImage, which writes into this store.
        TestMediaStore.install();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    private void open() throws Exception {
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = new File(app.getFilesDir(), "person.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Static field, so the reflective set takes null as its target; it moves the last click
        // time 2000 ms into the past before the launch.
        java.lang.reflect.Field last = CutoutEditActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, System.currentTimeMillis() - 2000);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric only records the started intent on the caller, so the test reads it back and
        // builds the editor from it.
        CutoutEditActivity.launchProjectEdit(caller, new DownloadTask(), file.getAbsolutePath(), true);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        activity = Robolectric.buildActivity(CutoutEditActivity.class, intent).setup().get();
        CutoutEditCanvasView canvas = activity.findViewById(R.id.cut_edit_canvas_view);
        // Up to 100 rounds of 100 ms of looper time, waiting for the first layer; a further second
        // then lets the remaining startup work run.
        for (int i = 0; i < 100 && canvas.getLayersList().isEmpty(); i++) {
            idle(100);
        }
        idle(1000);
    }

    private static void idle(int ms) throws InterruptedException {
        // Runs ms/100 steps of 100 ms each, using integer division: 1500 gives 15 steps and
        // anything under 100 gives none. The 10 ms of real sleep between steps lets background
        // threads progress.
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Depth-first search in child order for a shown TextView whose text equals the argument;
     * returns the first match, or null. press dereferences the result, so a missing text fails
     * with a NullPointerException.
     */
    static TextView shown(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Appends every RecyclerView in the subtree, nested ones included, to found, and returns that
     * same list.
     */
    static java.util.List<androidx.recyclerview.widget.RecyclerView> lists(View view, java.util.List<androidx.recyclerview.widget.RecyclerView> found) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) found.add((androidx.recyclerview.widget.RecyclerView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private void press(String text) throws Exception {
        java.lang.reflect.Field last = ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Clears the click debounce's last tap time so that back-to-back presses are all taken,
        // then allows 1.5 s for the resulting UI to settle.
        last.setLong(null, -1L);
        shown(activity.getWindow().getDecorView(), text).performClick();
        idle(1500);
    }

    @Test
    public void myStickersListsTheSavedStickerAndAPickAddsIt() throws Exception {
        // A sticker the user saved before (the editor keeps them in a Sticker folder).
        TestMediaStore.addImage(app, new File(tmp.getRoot(), "DCIM/Sticker"), "mine.png", 1_600_000_000_000L);
        open();
        CutoutEditCanvasView canvas = activity.findViewById(R.id.cut_edit_canvas_view);
        // Layer count before the pick; the pick must add exactly one.
        int layers = canvas.getLayersList().size();
        press(app.getString(R.string.cutout_add_sticker));
        // The saved stickers' tab ("my stickers") is there beside the online one.
        press(app.getString(R.string.sticker));
        androidx.recyclerview.widget.RecyclerView list = null;
        for (androidx.recyclerview.widget.RecyclerView r : lists(activity.getWindow().getDecorView(), new java.util.ArrayList<>())) {
            // Keeps the last shown list whose adapter holds exactly one item; only the one seeded
            // picture should give that count.
            if (r.isShown() && r.getAdapter() != null && r.getAdapter().getItemCount() == 1) list = r;
        }
        assertNotNull("my stickers lists the saved sticker", list);
        list.getChildAt(0).performClick();
        idle(1500);
        assertEquals(layers + 1, canvas.getLayersList().size());
    }

    @Test
    public void theBackgroundGalleryTabListsTheAlbumAndAPickBecomesTheBackground() throws Exception {
        // Resets the static singleton so it is rebuilt from this test's media store rather than
        // reused from an earlier test in the same process.
        java.lang.reflect.Field instance = quanodor.GalleryDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // addImage returns the media id, which must come back as the background element's id in
        // string form.
        long id = TestMediaStore.addImage(app, new File(tmp.getRoot(), "DCIM/Camera"), "beach.png", 1_600_000_000_000L);
        open();
        // Menu path: edit, then background, then the gallery tab.
        press(app.getString(R.string.cut_edit_edit));
        press(app.getString(R.string.background));
        press(app.getString(R.string.gallery));
        androidx.recyclerview.widget.RecyclerView list = null;
        for (androidx.recyclerview.widget.RecyclerView r : lists(activity.getWindow().getDecorView(), new java.util.ArrayList<>())) {
            if (r.isShown() && r.getAdapter() != null && r.getAdapter().getItemCount() == 1) list = r;
        }
        assertNotNull("the gallery tab lists the picture", list);
        list.getChildAt(0).performClick();
        idle(1500);
        CutoutEditCanvasView canvas = activity.findViewById(R.id.cut_edit_canvas_view);
        assertEquals(String.valueOf(id), canvas.getBackgroundLayerElement().id);
    }
}
