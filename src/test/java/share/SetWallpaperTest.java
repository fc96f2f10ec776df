/*
 * Checks WallpaperSetter's choice dialog. With a picture saved to the cache, showSettingDialog
 * adds a SetWallpaperDialog tagged "wallpaperSetting". Pressing a choice reaches
 * WallpaperManager.setBitmap, which RecordingWallpaperManager intercepts and records by target
 * flag. The home-screen choice records only FLAG_SYSTEM and shows the "already set" toast, while
 * the both-screens choice records lock and system. A path with no file opens no dialog.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.ptu.photoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import quanodor.SetWallpaperDialog;
import quanodor.WallpaperSetter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SetWallpaperTest.RecordingWallpaperManager.class)
public class SetWallpaperTest {

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names a class that SDK 35 lacks
     * (WallpaperDescription) and cannot load: this one records what is set, by flag.
     */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager {
        /**
         * Static, so it outlives each test and must be cleared before each one; a second put for
         * the same flag replaces the first, so size() counts distinct targets.
         */
        static final Map<Integer, Bitmap> SET = new HashMap<>();

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect crop, boolean allowBackup, int which) {
            SET.put(which, bitmap);
            return 1;
        }
    }

    @Before
    public void forgetWallpapers() {
        RecordingWallpaperManager.SET.clear();
    }

    /** Saves a picture, opens the wallpaper dialog on it and presses the given choice. */
    private static FragmentActivity choose(int choiceId) throws Exception {
        // A FragmentActivity is needed because the dialog is looked up through its support
        // fragment manager.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File image = new File(activity.getCacheDir(), "saved.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The save-result page's wallpaper entry calls this.
        new WallpaperSetter().showSettingDialog(activity, image.getAbsolutePath());
        // Lets the fragment transaction commit; before that the tag lookup returns null.
        shadowOf(Looper.getMainLooper()).idle();
        SetWallpaperDialog dialog = (SetWallpaperDialog) activity.getSupportFragmentManager().findFragmentByTag("wallpaperSetting");
        dialog.requireView().findViewById(choiceId).performClick();
        // Up to 100 rounds of about 20 ms wait for any toast, the sign that the setting work
        // finished; if none appears the loop just ends and the assertions decide.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    @Test
    public void homeScreenChoiceSetsTheWallpaper() throws Exception {
        FragmentActivity activity = choose(R.id.tv_set_as_wallpaper);
        assertEquals(activity.getString(R.string.already_set_wallpaper), ShadowToast.getTextOfLatestToast());
        assertNotNull(RecordingWallpaperManager.SET.get(WallpaperManager.FLAG_SYSTEM));
        // A size of 1 shows the home choice did not also set the lock screen.
        assertEquals(1, RecordingWallpaperManager.SET.size());
    }

    @Test
    public void bothChoiceSetsLockAndHomeScreens() throws Exception {
        choose(R.id.tv_set_both);
        assertNotNull(RecordingWallpaperManager.SET.get(WallpaperManager.FLAG_LOCK));
        assertNotNull(RecordingWallpaperManager.SET.get(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void missingPictureOpensNoDialog() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // gone.png is never written, so the path names no file.
        new WallpaperSetter().showSettingDialog(activity, new File(activity.getCacheDir(), "gone.png").getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("wallpaperSetting"));
    }
}
