package p12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import defPackage.CutoutEditActivity;
import defPackage.DeepLinkRouterActivity;
import defPackage.EventTracker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import quanodor.ApiConfig;
import quanodor.MaterialInfo;
import quanodor.StoreInit;
import standin.server.StandInServer;

/** The store resource link (store_res?materialId=...): the material opens in its editor; an unknown id opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class StoreResLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        com.fennomex.camera.lite.AppHelper.init(app);
        StoreInit.init(app);
        for (long id : new long[] {101, 102}) {
            server.add("store_material", new JSONObject().put("materialId", id).put("materialTypeId", 1000000)
                    .put("title", id == 101 ? "Sky" : "Sea").put("topicId", 5101));
        }
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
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
