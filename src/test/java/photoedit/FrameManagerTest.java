/*
 * Checks FrameManager.INSTANCE against a local server. loadFrames groups the listed frames by
 * category behind the app's own Original group. downloadFrame fetches a 7z package and reports the
 * unpacked files through a FrameDownloadListener. The listener writes the fields below from its
 * callbacks, and the test polls them while idling the main looper. Frame state is reset before
 * each test because INSTANCE is shared across them.
 */
package photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.okdownload.DownloadInfo;

import defPackage.FrameDownloadListener;
import defPackage.FrameManager;
import defPackage.PhotoFrame;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quanodor.ApiConfig;
import standin.server.StandInServer;

/** The frame list from cut/v3/frame/list and the download and unpacking of a 7z frame package. */
@RunWith(RobolectricTestRunner.class)
public class FrameManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private File config;
    private File frameFile;
    /**
     * config and frameFile are set by onExtracted; extractFailed is set by either failure
     * callback, so the polling loop stops on any outcome.
     */
    private boolean extractFailed;

    @Before
    public void start() throws Exception {
        PhotoEditSteps.forgetFrames();
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
    }

    /**
     * previewUrl names files/p<id>.png, which no test writes.
     */
    private void addFrame(int id, int classifyId, String classifyName, String zipUrl, int payed) throws Exception {
        server.add("frames", new JSONObject().put("id", id).put("name", "frame" + id)
                .put("classifyId", classifyId).put("classifyName", classifyName)
                .put("previewUrl", server.url() + "files/p" + id + ".png")
                .put("zipUrl", zipUrl).put("isPayed", payed));
    }

    @Test
    public void listsTheServersFramesAndUnpacksADownloadedPackage() throws Exception {
        File pkg = new File(server.filesDir(), "frames/wood01.7z");
        // The package holds config.json with border [70,70,70,70] and a 700 by 700 picture named
        // frame.
        PhotoEditSteps.write7z(pkg, "config.json", "{\"border\":[70,70,70,70]}".getBytes(), "frame", PhotoEditSteps.png(700, 700));
        addFrame(11, 3, "Wood", server.url() + "files/frames/wood01.7z", 1);
        // Only wood01.7z is written, so frame 12 is listed but has no package on the server; it is
        // never downloaded here.
        addFrame(12, 3, "Wood", server.url() + "files/frames/wood02.7z", 0);
        // An empty zipUrl gives frame 21 no package at all.
        addFrame(21, 4, "Film", "", 0);

        Map<String, List<PhotoFrame>> frames = FrameManager.INSTANCE.loadFrames();
        assertEquals(List.of("Original", "Wood", "Film"), FrameManager.INSTANCE.getFrameNames());
        assertEquals(1500000, frames.get("Original").get(0).getFrameId());
        PhotoFrame wood = frames.get("Wood").get(0);
        assertEquals(11, wood.getFrameId());
        // isPayed 1 gives needPay true, and 0 gives false.
        assertTrue(wood.getNeedPay());
        assertFalse(frames.get("Wood").get(1).getNeedPay());
        assertFalse(wood.getAlreadyDownload());
        // A frame without a package counts as present.
        assertTrue(frames.get("Film").get(0).getAlreadyDownload());

        FrameManager.INSTANCE.downloadFrame(app, wood, new FrameDownloadListener() {
            @Override
            public void onExtracted(File configFile, File frame) {
                config = configFile;
                frameFile = frame;
            }

            @Override
            public void onExtractFailed() {
                extractFailed = true;
            }

            @Override
            public void onFailure(DownloadInfo downloadInfo) {
                extractFailed = true;
            }
        });
        // Polls up to 500 times with 10 ms sleeps, about five seconds, and stops as soon as either
        // callback has fired.
        for (int i = 0; i < 500 && frameFile == null && !extractFailed; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(extractFailed);
        assertNotNull(frameFile);
        assertTrue(config.isFile());
        // The listener's frame file and the path the PhotoFrame names must be the same file, which
        // loadBitmap reads next.
        assertEquals(wood.getFilePath(), frameFile.getAbsolutePath());
        // The unpacked frame decodes from the path the frame names.
        assertTrue(wood.loadBitmap());
        assertEquals(700, wood.getBitmap().getWidth());
    }
}
