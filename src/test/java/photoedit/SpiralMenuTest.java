/*
 * A test of the editor's Spiral menu against a local server. For each test, the server starts and
 * the API base property is set to its URL. The test puts a 7z spiral package in the server's files
 * and registers a group listing it. It then opens the editor and the Spiral menu, and picks the
 * spiral once its group appears. It waits until the downloaded spiral draws over the picture, then
 * presses the menu's own save. Finally it checks that the canvas now holds a new bitmap, the same
 * width, with the spiral's colour at its centre.
 */
package photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import defPackage.EditCanvasView;
import defPackage.PhotoEditActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import quanodor.ApiConfig;
import standin.server.StandInServer;

/** The photo editor's Spiral entry (10015): the server's spirals listed, one picked and saved onto the picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpiralMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh server per test, started in start() and stopped in stop().
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // The argument 0 is passed to start; url() below reports the address actually used.
        server = StandInServer.start(0);
        // The property is set before the editor opens, so its requests go to this server.
        System.setProperty(ApiConfig.PROPERTY, server.url());
    }

    @After
    public void stop() {
        server.stop();
        // Clearing the property keeps later tests from pointing at a stopped server.
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    @Test
    public void aPickedSpiralIsSavedOntoThePicture() throws Exception {
        // A yellow image the same 64x48 size as the editor's default picture, so the spiral covers
        // the centre pixel checked later.
        Bitmap ring = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ring.eraseColor(Color.YELLOW);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ring.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The package holds a config.json plus front and back images, both the same yellow PNG.
        PhotoEditSteps.write7z(new File(server.filesDir(), "spirals/ring.7z"), "config.json", "{\"version\":1}".getBytes(),
                "front", png.toByteArray(), "back", png.toByteArray());
        // server.url() is joined directly to files/spirals/ring.7z, so the zipUrl reaches the
        // archive written under filesDir above.
        server.add("sticker_classify", new JSONObject().put("typeId", 10020186).put("classifyId", 8).put("classifyName", "Rings")
                .put("stickers", new JSONArray().put(new JSONObject().put("id", "901").put("name", "Ring")
                        .put("zipUrl", server.url() + "files/spirals/ring.7z"))));

        PhotoEditActivity activity = PhotoEditSteps.openEditor(app);
        EditCanvasView canvas = activity.findViewById(R.id.edit_canvas_view);
        // Kept to compare by identity: saving replaces the background bitmap object.
        Bitmap before = canvas.getBackgroundBitmap();
        PhotoEditSteps.openMenu(activity, 10015);
        ViewGroup groups = activity.findViewById(R.id.groups);
        // The groups load from the server after the menu opens; two children means the server's
        // group has arrived after the first entry.
        PhotoEditSteps.waitFor(() -> groups.getChildCount() == 2);
        assertEquals("Rings", ((TextView) groups.getChildAt(1)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_spiral);
        // Measuring and laying out 2000x200 creates view holders, so
        // findViewHolderForAdapterPosition(1) is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        // "Original", then the server's spiral, which is downloaded and shown over the picture.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // What shows once it is downloaded: the spiral over the middle of the picture.
        View spiral = canvas.getSpiralEditView();
        // A bitmap the spiral view's size, which it is drawn into on each poll.
        Bitmap shown = Bitmap.createBitmap(spiral.getWidth(), spiral.getHeight(), Bitmap.Config.ARGB_8888);
        PhotoEditSteps.waitFor(() -> {
            spiral.draw(new android.graphics.Canvas(shown));
            // The download and decode happen in the background, so the centre pixel turns yellow
            // only once the spiral is shown.
            return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.YELLOW;
        });

        // The menu's own save (the page has another save_button).
        View menu = (View) activity.findViewById(R.id.spiral_control).getParent().getParent();
        // The menu's save merges the spiral into the picture.
        menu.findViewById(R.id.save_button).performClick();
        // Polls until the canvas holds a different bitmap object from the one kept before.
        PhotoEditSteps.waitFor(() -> canvas.getBackgroundBitmap() != before);
        assertEquals(64, canvas.getBackgroundBitmap().getWidth());
        // (32, 24) is the centre of 64x48, where the yellow spiral must now be part of the
        // picture.
        assertEquals(Color.YELLOW, canvas.getBackgroundBitmap().getPixel(32, 24));
        // After the save, the editor is back at its tab strip.
        assertTrue(activity.findViewById(R.id.bottom_tab_view).isShown());
    }
}
