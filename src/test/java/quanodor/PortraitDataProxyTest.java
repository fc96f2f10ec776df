/*
 * Runs PortraitDataProxy.load over a seeded media store and checks both what it returns and what
 * it writes back: face.jpg, already recorded as having a face, is the only portrait listed, and
 * afterwards the portrait database holds one row per picture. Database calls go to a single-thread
 * executor and are awaited. The proxy's results arrive through its listener and through
 * main-looper callbacks that the test pumps by hand.
 */
package quanodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belsaren.quanodor.free.portrait.database.PortraitBean;
import com.belsaren.quanodor.free.portrait.database.PortraitDatabase;
import com.belsaren.quanodor.gallery.TestMediaStore;
import com.belsaren.quanodor.gallery.model.Picture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class PortraitDataProxyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Database reads and writes are submitted here and awaited with get(), so they run one at a
     * time off the test thread and finish before the next step.
     */
    private final ExecutorService db = Executors.newSingleThreadExecutor();

    @Test
    public void theFaceScanKeepsPicturesWithAFaceAndStoresEveryResult() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File camera = new File(tmp.getRoot(), "DCIM/Camera");
        long plain = TestMediaStore.addImage(context, camera, "plain.jpg", 1_000_000_000_000L);
        long face = TestMediaStore.addImage(context, camera, "face.jpg", 1_100_000_000_000L);
        String facePath = new File(camera, "face.jpg").getPath();
        // an earlier scan found a face in face.jpg; plain.jpg is new and goes through detection
        PortraitDatabase database = PortraitDatabase.Companion.getDatabase(context);
        // The blocking get() makes sure the seeded row exists before load() starts.
        db.submit(() -> database.portraitDao().insertAll(
                Collections.singletonList(new PortraitBean(0, face, facePath, true)))).get();

        PortraitDataProxy proxy = new PortraitDataProxy();
        List<Boolean> batches = new ArrayList<>();
        proxy.addListener(batches::add);
        proxy.load();
        // Polls for up to 500 rounds of 10 ms, about 5 s, idling the main looper each round so
        // callbacks posted there reach the listener; it stops at the first batch reported as true.
        for (int i = 0; i < 500 && !batches.contains(true); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(batches.contains(true));

        List<Picture> portraits = proxy.getPortraitPictureList();
        assertEquals(1, portraits.size());
        assertEquals(facePath, portraits.get(0).getPath());

        // the scan's results were stored: both pictures, only one with a face
        Thread.sleep(200);
        Map<Long, Boolean> stored = new HashMap<>();
        for (PortraitBean bean : db.submit(() -> database.portraitDao().getAll()).get()) {
            stored.put(bean.getPictureId(), bean.getHasFace());
        }
        // The map is keyed by picture id, so two entries means both media-store ids have a row:
        // face.jpg's still marked true and plain.jpg's false.
        assertEquals(2, stored.size());
        assertTrue(stored.get(face));
        assertFalse(stored.get(plain));
    }
}
