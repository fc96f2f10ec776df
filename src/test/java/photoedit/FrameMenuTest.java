/*
 * Drives FrameOperationFragment's frame list against a local server. openMenu hosts the fragment's
 * view in a bare FragmentActivity and waits for the list to fill. A click on a row either hands a
 * downloaded frame to the FrameMenuCallback, shows a dialog, or toasts a download failure. The
 * callback only records what it received, in fields the tests poll. waitFor here fails the test
 * when time runs out.
 */
package photoedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import defPackage.FrameOperationFragment;
import defPackage.PhotoFrame;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quanodor.ApiConfig;
import quanodor.FrameMenuCallback;
import standin.server.StandInServer;

/** The photo editor's frame menu: the server's frames listed, a tapped frame downloaded and handed to the editor. */
@RunWith(RobolectricTestRunner.class)
public class FrameMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private PhotoFrame picked;
    private boolean shown;

    private final FrameMenuCallback editor = new FrameMenuCallback() {
        @Override
        public void onMenuShow() {
            shown = true;
        }

        @Override
        public void onFrameSelected(PhotoFrame photoFrame) {
            picked = photoFrame;
        }
    };

    @Before
    public void start() throws Exception {
        PhotoEditSteps.forgetFrames();
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        // Glide is torn down so its shared instance does not carry into the next test.
        Glide.tearDown();
    }

    private void addFrame(int id, String zip, String config) throws Exception {
        // Each frame gets its own 7z package with the given config.json text and a 300 by 300
        // picture named frame.
        PhotoEditSteps.write7z(new File(server.filesDir(), "frames/" + zip), "config.json", config.getBytes(), "frame", PhotoEditSteps.png(300, 300));
        server.add("frames", new JSONObject().put("id", id).put("name", "frame" + id)
                .put("classifyId", 3).put("classifyName", "Wood")
                .put("previewUrl", server.url() + "files/p" + id + ".png")
                .put("zipUrl", server.url() + "files/frames/" + zip).put("isPayed", 0));
    }

    @Test
    public void pickedFrameIsDownloadedAndHandedToTheEditor() throws Exception {
        addFrame(11, "menu11.7z", "{\"type\":1,\"version\":1,\"borderSize\":[40,50,40,50]}");
        // A package made for a newer app version is not applied.
        addFrame(12, "menu12.7z", "{\"type\":2,\"version\":2}");
        // Three rows in list order: Original and the two Wood frames, so row 1 is frame 11 and row
        // 2 is frame 12.
        RecyclerView list = openMenu(3);

        list.getChildAt(2).performClick();
        // Tapping frame 12, whose config has version 2, brings up a dialog and does not select the
        // frame.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNull(picked);

        list.getChildAt(1).performClick();
        // Frame 11's package must be downloaded and unpacked before onFrameSelected fires, so the
        // frame arrives with its borderSize from config.json and its decoded 300-pixel picture.
        waitFor(() -> picked != null);
        assertEquals(11, picked.getFrameId());
        assertArrayEquals(new int[]{40, 50, 40, 50}, picked.getBorderSize());
        assertNotNull(picked.getBitmap());
        assertEquals(300, picked.getBitmap().getWidth());
    }

    @Test
    public void aFrameWhoseDownloadFailsSaysSo() throws Exception {
        // Its package is not on the server.
        server.add("frames", new JSONObject().put("id", 13).put("name", "frame13").put("classifyId", 3)
                .put("classifyName", "Wood").put("zipUrl", server.url() + "files/frames/gone.7z").put("isPayed", 0));
        // Two rows: Original and frame 13; row 1 is the frame with no package.
        openMenu(2).getChildAt(1).performClick();
        // The toast text is compared with the app's store_download_fail string, so the check does
        // not depend on the language.
        waitFor(() -> app.getString(com.camera.menu.R.string.store_download_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    private RecyclerView openMenu(int items) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameOperationFragment menu = new FrameOperationFragment();
        menu.setListener(editor);
        // The fragment is not added through a fragment transaction; createView is called directly,
        // and its view becomes the activity's content.
        View view = menu.createView(LayoutInflater.from(activity));
        activity.setContentView(view);
        // onMenuShow has already been called by the time createView returns.
        assertTrue(shown);
        RecyclerView list = view.findViewById(R.id.rv_frame);
        // "Original" first, then the server's group.
        waitFor(() -> list.getChildCount() == items);
        return list;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 tries with 10 ms sleeps, about five seconds; the final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
