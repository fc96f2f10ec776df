/*
 * Checks the picture preview opened from a picker. It launches the preview with two pictures, the
 * second one shown and one pick left, checks the request code, and builds the preview from the
 * recorded intent. It selects the shown picture, tries to select the other and expects the quota
 * toast, then presses back and reads the returned ids and pictures.
 */
package com.belsaren.quanodor.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belsaren.quanodor.gallery.R;
import com.belsaren.quanodor.gallery.model.Picture;
import com.belsaren.quanodor.gallery.utils.PreviewParams;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumPreviewActivityTest {

    @After
    public void tearDown() {
        // Clears Glide's singleton between tests.
        Glide.tearDown();
    }

    /**
     * Only the id and path are set; the other fields keep their defaults.
     */
    private static Picture picture(long id, String path) {
        Picture p = new Picture();
        p.setId(id);
        p.setPath(path);
        return p;
    }

    /**
     * Advances the main looper clock by a second before clicking, so posts delayed up to that long
     * run first, then runs what the click posted.
     */
    private static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePickerPreviewSelectsWithinTheQuotaAndReturnsTheSelection() {
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Picture> pictures = new ArrayList<>();
        pictures.add(picture(11, "/sdcard/DCIM/Camera/a.jpg"));
        pictures.add(picture(12, "/sdcard/DCIM/Camera/b.jpg"));
        // as MediaSelectFragment opens it: the second picture, one pick left
        AlbumPreviewActivity.launch(new PreviewParams(picker, pictures, 1, "", 1, Collections.emptyList(), false,
                null, 2, false, null, "media_select_page", null, false));
        // The preview is started for a result, with request code 1000.
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);

        AlbumPreviewActivity preview = Robolectric.buildActivity(AlbumPreviewActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 of two pictures is shown one-based as "2/2".
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.title_view)).getText().toString());

        // Selecting b uses up the single pick.
        tap(preview, R.id.button_apply);
        ((ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(0, false);
        // Selecting a would exceed the quota of one, so only the toast appears.
        tap(preview, R.id.button_apply);
        assertEquals("You can select up to 1 photos", ShadowToast.getTextOfLatestToast());

        // Going back returns the selection as the result.
        preview.onBackPressed();
        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The ids extra is a string and holds only b's id.
        assertEquals("12", result.getStringExtra("extra_select_ids"));
        List<Picture> chosen = result.getParcelableArrayListExtra("extra_default_bundle");
        assertNotNull(chosen);
        assertEquals(1, chosen.size());
        assertEquals("/sdcard/DCIM/Camera/b.jpg", chosen.get(0).getPath());
    }
}
