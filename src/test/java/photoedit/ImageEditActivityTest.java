/*
 * Runs ImageEditActivity on a real decoded picture. A flat grey PNG is written to the cache, the
 * activity is started through its start helper, the brightness slider is dragged, and Save is
 * pressed. The resulting CompletePageActivity intent is then read for the original path and for
 * the saved file, whose pixels must be brighter than the source. Native graphics mode is used so
 * the bitmap work produces real pixels.
 */
package photoedit;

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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import defPackage.ImageEditActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The single-image edit: a picture brightened on the first adjust page and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void brightenedPictureIsSavedForTheCompletePage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Every pixel starts at 100 in each channel, the baseline the final red check compares
        // against.
        source.eraseColor(Color.rgb(100, 100, 100));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent start sends is read from the caller's shadow and used to build the edit page,
        // so its extras match what callers pass.
        ImageEditActivity.start(caller, photo.getPath(), "album_page");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        // Idling runs posted setup work so the menu and slider are laid out before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The menu offers the eight adjust pages, each with its title and icon.
        RecyclerView menu = activity.findViewById(R.id.image_edit_menu);
        assertEquals(8, menu.getAdapter().getItemCount());
        ViewGroup first = (ViewGroup) menu.getChildAt(0);
        // Each menu row holds its icon at child 0 and its title at child 1.
        assertEquals(app.getString(com.camera.menu.R.string.brightness), ((TextView) first.getChildAt(1)).getText().toString());
        assertNotNull(((ImageView) first.getChildAt(0)).getDrawable());

        // The brightness page opens first: drag its slider to the right and let go.
        View bar = activity.findViewById(R.id.filter_seek_bar);
        // A positive width shows the slider has been laid out; the touch x below is taken from it.
        assertTrue(bar.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        // 85 percent of the width, so on a bar 1000 pixels wide the touch lands at x 850, right of
        // centre.
        float x = bar.getWidth() * 0.85f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5f, 0));
        // Down and up at the same point 50 ms apart make a tap that sets the slider's position and
        // releases it.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5f, 0));

        activity.findViewById(R.id.image_edit_save).performClick();
        Intent complete = shadowOf(app).getNextStartedActivity();
        assertEquals("defPackage.CompletePageActivity", complete.getComponent().getClassName());
        assertEquals(photo.getPath(), complete.getStringExtra("no_market_original_bitmap_cache_file_path"));
        Bitmap written = BitmapFactory.decodeFile(complete.getStringExtra("image_path"));
        assertEquals(64, written.getWidth());
        int red = Color.red(written.getPixel(10, 10));
        // The source red channel is 100, so a value above 140 needs a clear brightening rather
        // than a rounding change.
        assertTrue("brighter: " + red, red > 140);
    }
}
