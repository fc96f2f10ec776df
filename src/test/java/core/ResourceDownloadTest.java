/*
 * Exercises ResourceDownloader against the test server. A served file arrives in the resource
 * folder of its item type, a missing file reports an error, and a non-web URL is refused during
 * the call itself. Each test gets a fresh server whose url() becomes the API base. The anonymous
 * DownloadCallback copies progress, the saved path or the failure into fields that waitForResult()
 * polls.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.fennomex.camera.lite.store.mode.StoreItemType;
import com.okdownload.DownloadInfo;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import quanodor.ApiConfig;
import quanodor.DownloadCallback;
import quanodor.ResourceDownloader;
import quanodor.ResourcePaths;
import standin.server.StandInServer;

/** The material download that stores, filters, frames and stickers rest on. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private String saved;
    private DownloadInfo failed;
    /**
     * Starts at -1, so a final value of 100 proves that a progress call arrived.
     */
    private int lastPercent = -1;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
    }

    private final DownloadCallback callback = new DownloadCallback() {
        @Override
        public void onProgress(int progress) {
            lastPercent = progress;
        }

        @Override
        public void onComplete(String filePath) {
            saved = filePath;
        }

        @Override
        public void onError(DownloadInfo info) {
            failed = info;
        }
    };

    /**
     * Runs up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s in all. It
     * stops at the first success or failure and asserts nothing itself.
     */
    private void waitForResult() throws InterruptedException {
        for (int i = 0; i < 500 && saved == null && failed == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void downloadsIntoTheResourceFolder() throws Exception {
        byte[] data = new byte[40000];
        // The cast wraps, giving the repeating pattern 0..127, -128..-1, so a reordered or
        // truncated copy shows up in the byte comparison.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        // The server serves its filesDir under the files/ path, as the download URL below shows.
        File served = new File(server.filesDir(), "frames/f1.zip");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), data);

        long id = new ResourceDownloader(app).download(ApiConfig.getBaseUrl() + "files/frames/f1.zip", "f1", StoreItemType.STORY_TEMPLATE, callback);
        assertTrue(id > 0);
        waitForResult();

        // The item named f1 is saved as f1.zip inside the STORY_TEMPLATE resource folder.
        File expected = new File(ResourcePaths.getResourceDirPath(app, StoreItemType.STORY_TEMPLATE), "f1.zip");
        assertEquals(expected.getAbsolutePath(), saved);
        assertArrayEquals(data, Files.readAllBytes(expected.toPath()));
        assertEquals(100, lastPercent);
    }

    @Test
    public void aMissingFileFails() throws Exception {
        new ResourceDownloader(app).download(ApiConfig.getBaseUrl() + "files/none.zip", "none", StoreItemType.STORY_TEMPLATE, callback);
        waitForResult();
        assertNotNull(failed);
        assertEquals(404, failed.b);
        assertEquals(null, saved);
    }

    @Test
    public void aUrlThatIsNoWebAddressFailsAtOnce() {
        // The call returns -1 and has already reported the failure, so failed can be read without
        // waiting.
        assertEquals(-1, new ResourceDownloader(app).download("ftp://example/x.zip", "x", StoreItemType.STORY_TEMPLATE, callback));
        assertEquals(-3, failed.a);
    }
}
