package p06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.AdLauncher;
import com.ptu.photoeditor.R;

import defPackage.EditCanvasView;
import defPackage.PhotoEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import quanodor.ItemView;

/** The photo editor: a picture opened from the album, brightened in the adjust menu and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void adjustAndSaveWritesThePicture() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Bitmap source = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(100, 100, 100));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        com.fennomex.camera.lite.AppHelper.init(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // What the album's edit button does.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        AdLauncher.showAd(album, photo.getPath(), "album_page", null);
        Intent intent = shadowOf(album).getNextStartedActivity();
        PhotoEditActivity activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();

        EditCanvasView canvas = activity.findViewById(R.id.edit_canvas_view);
        waitFor(() -> canvas.getBackgroundBitmap() != null);
        assertEquals(64, canvas.getBackgroundBitmap().getWidth());
        View undo = activity.findViewById(R.id.undo_button);
        assertTrue(!undo.isEnabled());

        // The adjust tab, then a brighter picture, then the menu's save.
        RecyclerView tabs = activity.findViewById(R.id.bottom_tab_view);
        View adjustTab = null;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ItemView<?> item = (ItemView<?>) tabs.getChildAt(i).getTag();
            if (item.getMenuInfo().id == 10002) {
                adjustTab = tabs.getChildAt(i);
            }
        }
        assertNotNull(adjustTab);
        adjustTab.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup subMenu = activity.findViewById(R.id.sub_menu_layout);
        SeekBar brightness = subMenu.findViewById(R.id.adjust_brightness_bar);
        brightness.setProgress(150);
        shadowOf(brightness).getOnSeekBarChangeListener().onProgressChanged(brightness, 150, true);
        subMenu.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int red = Color.red(canvas.getBackgroundBitmap().getPixel(10, 10));
        assertTrue("brighter: " + red, red > 140);
        assertTrue(undo.isEnabled());

        // The toolbar's save writes the picture and opens the complete page with it.
        activity.findViewById(R.id.save_button).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent complete = shadowOf(app).getNextStartedActivity();
        assertEquals("defPackage.CompletePageActivity", complete.getComponent().getClassName());
        String saved = complete.getStringExtra("image_path");
        assertNotNull(saved);
        Bitmap written = BitmapFactory.decodeFile(saved);
        assertEquals(64, written.getWidth());
        assertTrue(Color.red(written.getPixel(10, 10)) > 140);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
