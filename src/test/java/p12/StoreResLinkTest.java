package p12;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import defPackage.CutoutEditActivity;
import defPackage.DeepLinkRouterActivity;
import defPackage.EventTracker;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quanodor.ApiConfig;
import quanodor.MaterialInfo;
import quanodor.StoreInit;
import quanodor.UploadProgressDialog2;
import standin.server.StandInServer;

/** The store resource link (store_res?materialId=...): the material opens in its editor; an unknown id opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class StoreResLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // Store pages that earlier test classes left open (their Glide torn down) would hear this test's
        // downloads on the default EventBus: this test has its own.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        com.fennomex.camera.lite.AppHelper.init(app);
        StoreInit.init(app);
        for (long id : new long[] {101, 102, 103}) {
            // 103's picture is not on the server: its download fails.
            server.add("store_material", new JSONObject().put("materialId", id).put("materialTypeId", 1000000)
                    .put("title", id == 101 ? "Sky" : "Sea").put("topicId", 5101).put("origin", server.url() + "files/bg/" + id + ".png"));
        }
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    private static EventTracker open(String materialId) throws Exception {
        StoreActivityTest.forgetLastClick();
        DeepLinkRouterActivity router = Robolectric.buildActivity(DeepLinkRouterActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("xapplink://com.ptu.photoeditor/store_res?materialId=" + materialId))).setup().get();
        Intent intent = shadowOf(router).getNextStartedActivity();
        assertEquals(EventTracker.class.getName(), intent.getComponent().getClassName());
        EventTracker tracker = Robolectric.buildActivity(EventTracker.class, intent).setup().get();
        StoreActivityTest.waitFor(tracker::isFinishing);
        assertTrue(tracker.isFinishing());
        return tracker;
    }

    /** J89: each link's background is downloaded and applied in the editor, which then asks for a photo; a failed download says so. */
    @Test
    public void theEditorAppliesEachLinksBackgroundThenAsksForAPhotoAndAFailedDownloadSaysSo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        new File(server.filesDir(), "bg").mkdirs();
        for (String id : new String[] {"101", "102", "103"}) {
            byte[] picture = ("background " + id).getBytes();
            if (!id.equals("103")) Files.write(new File(server.filesDir(), "bg/" + id + ".png").toPath(), picture);
            EventTracker tracker = open(id);
            // The activities the link started so far are left out (Robolectric lists them with code -1).
            while (shadowOf(tracker).getNextStartedActivityForResult() != null) { }
            CutoutEditActivity editor = Robolectric.buildActivity(CutoutEditActivity.class, shadowOf(tracker).getNextStartedActivity()).setup().get();
            StoreActivityTest.waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null
                    || ShadowDialog.getLatestDialog() instanceof UploadProgressDialog2);
            if (id.equals("103")) {
                TextView state = ShadowDialog.getLatestDialog().findViewById(R.id.upload_state_txt);
                assertEquals(app.getString(R.string.store_download_fail) + ", " + app.getString(R.string.store_tap_retry), state.getText().toString());
                continue;
            }
            ShadowActivity.IntentForResult prompt = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(1004, prompt.requestCode);
            assertTrue(prompt.intent.getBooleanExtra("CHOOSEIMAGE", false));
            java.lang.reflect.Field material = CutoutEditActivity.class.getDeclaredField("material");
            material.setAccessible(true);
            MaterialInfo applied = (MaterialInfo) material.get(editor);
            assertTrue(applied.isLocal());
            assertArrayEquals(picture, Files.readAllBytes(new File(applied.getLocalPath()).toPath()));
        }
    }

    @Test
    public void eachLinkOpensItsMaterialAndAnUnknownIdSaysSo() throws Exception {
        for (String id : new String[] {"101", "102"}) {
            Intent editor = shadowOf(open(id)).getNextStartedActivity();
            assertEquals(CutoutEditActivity.class.getName(), editor.getComponent().getClassName());
            assertEquals(id, ((MaterialInfo) editor.getSerializableExtra("extra_arg2")).getId());
        }
        assertNull(shadowOf(open("999")).getNextStartedActivity());
        assertEquals(app.getString(com.ptu.photoeditor.R.string.community_no_data), ShadowToast.getTextOfLatestToast());
    }
}
