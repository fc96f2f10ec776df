/*
 * Loads a ThumbnailModel through Glide in Robolectric: the icon of this app's own package loads,
 * and an absent package fails. Each test submits a 64 by 64 request with a listener that sets two
 * shared flags. waitFor then pumps the main looper until the done flag is set, and the assertions
 * read the flags afterwards, so the calls must come in that order.
 */
package share;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cynorix.clean.files.ui.utils.glide4.ThumbnailModel;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailGlideModuleTest {

    @After
    public void tearDown() {
        // Glide is a process-wide singleton bound to the first context it saw; tearing it down
        // lets the next test start with a new one.
        Glide.tearDown();
    }

    /** Runs the main looper until the load has reported, at most twenty seconds. */
    private static void waitFor(AtomicBoolean done) throws InterruptedException {
        // At most 400 rounds of 50 ms, which is the twenty seconds. The loop stops early as soon
        // as a callback has set the flag.
        for (int i = 0; i < 400 && !done.get(); i++) {
            // Glide posts its callbacks to the main looper, which Robolectric only runs when
            // idled, so without this the flag would never be set.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last pass runs any main-looper work still queued when the flag turned true or the time
        // ran out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * failed is set before done, so once waitFor sees done, the failure flag is already final.
     * Returning false leaves Glide to notify the target as usual.
     */
    private static RequestListener<Drawable> listener(AtomicBoolean done, AtomicBoolean failed) {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                failed.set(true);
                done.set(true);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                done.set(true);
                return false;
            }
        };
    }

    @Test
    public void installedAppIconLoadsThroughTheAppModule() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean done = new AtomicBoolean();
        AtomicBoolean failed = new AtomicBoolean();
        FutureTarget<Drawable> target = Glide.with(activity).load(new ThumbnailModel(activity.getPackageName(), 5)).listener(listener(done, failed)).submit(64, 64);
        waitFor(done);
        // A timeout leaves done false, so a load that never reports fails here as well.
        assertTrue(done.get() && !failed.get());
        // The load has already reported, so get returns the drawable without waiting. On a failed
        // load it throws instead.
        assertNotNull(target.get());
    }

    @Test
    public void unknownPackageFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean done = new AtomicBoolean();
        AtomicBoolean failed = new AtomicBoolean();
        // No target is kept: only the failure flag matters for an unknown package.
        Glide.with(activity).load(new ThumbnailModel("org.example.absent", 5)).listener(listener(done, failed)).submit(64, 64);
        waitFor(done);
        // failed is true only if onLoadFailed ran, so a timeout also fails the test.
        assertTrue(failed.get());
    }
}
