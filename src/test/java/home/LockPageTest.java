/*
 * Robolectric tests of the lock-page trampoline LockTransitActivity, the junk scan it starts, the
 * scan totals in FreeAdHelper and ten locker activities. Trampoline tests start it through its
 * companion or through FreeAdHelper, build an activity from the intent that was started and check
 * what it starts next, with or without storage permissions. Scan tests write files of known sizes
 * under external storage, then poll the main looper until RubbishScanner is no longer scanning
 * and, when a progress bar is given, that bar reads 100.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsaren.quanodor.free.activity.BillieActivity;
import com.belsaren.quanodor.free.activity.ChesterActivity;
import com.belsaren.quanodor.free.activity.DerickActivity;
import com.belsaren.quanodor.free.activity.HollisActivity;
import com.belsaren.quanodor.free.activity.JoanActivity;
import com.belsaren.quanodor.free.activity.JonathanActivity;
import com.belsaren.quanodor.free.activity.KarlActivity;
import com.belsaren.quanodor.free.activity.RoryActivity;
import com.belsaren.quanodor.free.activity.StephanActivity;
import com.belsaren.quanodor.free.activity.TommieActivity;
import com.belsaren.quanodor.free.helper.FreeAdHelper;
import com.belsaren.quanodor.free.helper.LockTransitActivity;
import com.cynorix.clean.files.ui.activity.rubbish.RubbishCleanScanActivity;
import com.ptu.photoeditor.R;

import defPackage.EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import quanodor.RubbishScanner;

/** The lock-page trampoline, the junk scan it opens, and the ten locker pages. */
@RunWith(RobolectricTestRunner.class)
public class LockPageTest {

    /**
     * The Robolectric application that starts the trampoline and holds the granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Tests that skip this call reach the trampoline's no-permission path: a toast and a system
     * permission request.
     */
    private static void grantStorage(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
    }

    /** The trampoline as the lock page starts it (FreeAdHelper.launchLockPage for type 1). */
    private LockTransitActivity lockPage(int type) {
        // start only records an intent on the application's shadow; the intent is taken back and
        // built into a running activity.
        LockTransitActivity.Companion.start(app, type);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(LockTransitActivity.class, intent).setup().get();
    }

    @Test
    public void typeZeroOpensEditor() {
        grantStorage(app);
        LockTransitActivity page = lockPage(0);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        // The editor is told it was reached from the lock page through the form_source extra.
        assertEquals("lock_page", next.getStringExtra("form_source"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutStorageItAsksAndWaits() {
        LockTransitActivity page = lockPage(0);
        // Without permissions the trampoline shows the no-storage toast, stays open and starts the
        // system permission request.
        assertEquals(app.getString(R.string.no_storage_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(page).getNextStartedActivity().getAction());
    }

    /**
     * Writes the given number of zero bytes, creating any missing parent folders first.
     */
    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    /** Files on the shared storage: 3000 B of cache, 2000 B of logs, a 5000 B installer. */
    private static void junkOnStorage() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        write(new File(root, "SomeApp/cache/a.bin"), 3000);
        write(new File(root, "SomeApp/logs/run.log"), 2000);
        write(new File(root, "Download/old.apk"), 5000);
        // A 7000 B photo outside the cache, log and download folders; the scan test checks that no
        // big-file row appears for it.
        write(new File(root, "DCIM/photo.jpg"), 7000);
    }

    /**
     * Up to 500 rounds of 10 ms, about 5 s; one more idle after the scan ends lets the last UI
     * update posted to the main looper run. A null progress bar means only the scanner's state is
     * checked.
     */
    private static void awaitScan(ProgressBar progress) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!RubbishScanner.getInstance().isScanning() && (progress == null || progress.getProgress() == 100)) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("scan did not end");
    }

    @Test
    public void typeOneScansJunkWithProgress() throws Exception {
        grantStorage(app);
        junkOnStorage();
        // Type 1 lock page, so the trampoline is expected to open the junk scan rather than the
        // editor.
        FreeAdHelper.INSTANCE.launchLockPage(app);
        LockTransitActivity page = Robolectric.buildActivity(LockTransitActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Intent scanIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(RubbishCleanScanActivity.class.getName(), scanIntent.getComponent().getClassName());

        Activity scan = Robolectric.buildActivity(RubbishCleanScanActivity.class, scanIntent).setup().get();
        ProgressBar progress = scan.findViewById(R.id.scan_progress);
        awaitScan(progress);
        LinearLayout groups = scan.findViewById(R.id.scan_groups);
        String rows = "";
        // Joins the text of every row in the groups layout, one per line, so a failed assertion
        // prints all of them.
        for (int i = 0; i < groups.getChildCount(); i++) rows += ((TextView) groups.getChildAt(i)).getText() + "\n";
        // Sizes appear in KB of 1024 bytes with two decimals: the 5000 B installer is 5000 / 1024
        // = 4.88, the 2000 B log is 1.95 and the 3000 B cache file is 2.93.
        assertTrue(rows, rows.contains(app.getString(R.string.junk_apk) + "   4.88KB"));
        assertTrue(rows, rows.contains(app.getString(R.string.junk_more) + "   1.95KB"));
        assertTrue(rows, rows.contains(app.getString(R.string.junk_cache) + "   2.93KB"));
        // The 7000 B photo must not appear as a big-file row.
        assertFalse(rows, rows.contains(app.getString(R.string.junk_bigfile)));
        assertTrue(((TextView) scan.findViewById(R.id.scan_total)).getText().toString().startsWith("Junk found: "));
    }

    @Test
    public void helperTotalsLeaveOutInstallersAndBigFiles() throws Exception {
        junkOnStorage();
        // Runs the scan straight from the helper, without the trampoline or a progress bar, so
        // awaitScan only checks the scanner's state.
        FreeAdHelper.INSTANCE.startScan();
        awaitScan(null);
        // cache (3000 B and whatever the app keeps in its own caches) and logs (2000 B), not the APK
        long total = FreeAdHelper.INSTANCE.getInterval();
        // The cache file and the log give 3000 + 2000 = 5000, the lower bound; with the 5000 B
        // installer added the total would reach 10000, so staying below that shows the APK was not
        // counted.
        assertTrue(String.valueOf(total), total >= 5000 && total < 10000);
    }

    @Test
    public void tenLockerPagesOpen() {
        // Ten locker activities, each built and checked the same way.
        Class<?>[] pages = {BillieActivity.class, ChesterActivity.class, DerickActivity.class, HollisActivity.class,
                JoanActivity.class, JonathanActivity.class, KarlActivity.class, RoryActivity.class,
                StephanActivity.class, TommieActivity.class};
        for (Class<?> page : pages) {
            // The unchecked cast lets each Class<?> be passed to buildActivity, which takes a
            // Class of an Activity type.
            @SuppressWarnings("unchecked")
            Activity locker = Robolectric.buildActivity((Class<Activity>) page).setup().get();
            ViewGroup content = locker.findViewById(android.R.id.content);
            // The first child of the content view is taken to be the clock: it must show some
            // text, and tapping it must finish the page.
            TextView clock = (TextView) content.getChildAt(0);
            assertFalse(page.getName(), clock.getText().toString().isEmpty());
            clock.performClick();
            assertTrue(page.getName(), locker.isFinishing());
        }
    }
}
