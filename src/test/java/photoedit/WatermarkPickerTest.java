/*
 * A test of the cutout editor's watermark picker. It opens the editor on a red PNG, as a project
 * edit would. It presses the Edit button, then the Watermark entry, and waits for the picker's
 * groups to load. It checks the group and item counts, then presses the app's mark and the paid
 * no-watermark item. After each press it reads the shared WatermarkManager state and the selection
 * shown in the list.
 */
package photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.model.DownloadTask;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import defPackage.CutoutEditActivity;
import defPackage.WatermarkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The cutout editor's Watermark entry (22025) shows the watermark picker (WatermarkTabView) and binds a pressed watermark. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkPickerTest {
    /**
     * The Robolectric application of this test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Glide is process-wide, so it is torn down between tests.
        Glide.tearDown();
    }

    @Test
    public void thePickerListsTheWatermarksAndBindsThePressedOne() throws Exception {
        // Set up as in openEditor: app helper, cleared click time and media permissions.
        com.fennomex.camera.lite.AppHelper.init(app);
        PhotoEditSteps.forgetLastClick();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // A 120x80 all-red PNG in the app's files dir acts as the project picture.
        File file = new File(app.getFilesDir(), "person.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        java.lang.reflect.Field last = CutoutEditActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The cutout editor has its own static click time; setting it to 2000 ms before now puts
        // the launch two seconds after the last recorded click.
        last.setLong(null, System.currentTimeMillis() - 2000);
        // A plain caller activity lets the shadow record the intent that launchProjectEdit starts.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh DownloadTask, the picture's absolute path and true are passed as given.
        CutoutEditActivity.launchProjectEdit(caller, new DownloadTask(), file.getAbsolutePath(), true);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Built from the recorded intent, the editor gets the extras an in-app launch would.
        CutoutEditActivity activity = Robolectric.buildActivity(CutoutEditActivity.class, intent).setup().get();
        // Two seconds of looper time let the editor's start-up work finish before the Edit button
        // is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The editor's Edit button lists the picture's tools, Watermark among them.
        activity.findViewById(R.id.edit_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup entries = activity.findViewById(R.id.edit_tab_list);
        for (int i = 0; i < entries.getChildCount(); i++) {
            // contentEquals compares the TextView's CharSequence without converting it; every
            // entry with that text is clicked.
            if ("Watermark".contentEquals(((TextView) entries.getChildAt(i)).getText())) {
                entries.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The picker reads its groups off the main thread, then shows them on it.
        ViewGroup shown = activity.findViewById(R.id.groups);
        // Up to 100 rounds, each with 100 ms of looper time and 20 ms of real sleep, so at most 10
        // s of looper time and about 2 s of real time.
        for (int i = 0; i < 100 && shown.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // A further second lets the list bind its items after the groups appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The groups in their order, then their watermarks: no watermark, add, the app's mark, ...
        ViewGroup groups = activity.findViewById(R.id.groups);
        // Four group views, the second of them named Official.
        assertEquals(4, groups.getChildCount());
        assertEquals("Official", ((TextView) groups.getChildAt(1)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_spiral);
        // Six items in the picker's list, the first being no watermark.
        assertEquals(6, list.getAdapter().getItemCount());

        // The app's mark becomes the chosen watermark.
        item(list, 2).performClick();
        // WatermarkManager is shared, so the press shows up directly as its current entry, keyed
        // "1".
        assertEquals("1", WatermarkManager.INSTANCE.getCurrent().getKey());
        // The pressed item's image shows as selected.
        assertTrue(item(list, 2).findViewById(R.id.iv_image).isSelected());
        // "No watermark" is a paid right: pressing it asks for the unlock, and the app's mark stays chosen.
        assertEquals(View.VISIBLE, item(list, 0).findViewById(R.id.iv_subscribe).getVisibility());
        // Pressing the locked item leaves the manager locked and the app's mark still selected.
        item(list, 0).performClick();
        assertTrue(WatermarkManager.INSTANCE.isLocked());
        assertTrue(item(list, 2).findViewById(R.id.iv_image).isSelected());
    }

    /**
     * Measures and lays out the list before each lookup so the holder exists and reflects the
     * latest data; without layout, findViewHolderForAdapterPosition returns null.
     */
    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
