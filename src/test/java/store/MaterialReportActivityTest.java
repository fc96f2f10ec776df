/*
 * Tests the material report screen alone, launching it through MaterialReportActivity.launch from
 * a plain activity and replaying the started intent. The test server's URL is handed to the app
 * before each test, and the server is stopped and the property cleared after. The test picks a
 * reason row, types a description and submits. It then checks that exactly one report was stored
 * with the material id, reason type and prefixed description, and that the screen finished.
 */
package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ptu.photoeditor.R;

import defPackage.MaterialReportActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quanodor.ApiConfig;
import standin.server.StandInServer;

/** Reporting a material: a reason and a description are sent to the server, then the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class MaterialReportActivityTest {

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        com.fennomex.camera.lite.AppHelper.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
    }

    @Test
    public void aReasonAndDescriptionAreReported() throws Exception {
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        // 77 is the material id being reported, and "material_detail" is passed through as given.
        MaterialReportActivity.launch(card, 77L, "material_detail");
        MaterialReportActivity report = Robolectric.buildActivity(MaterialReportActivity.class,
                shadowOf(card).getNextStartedActivity()).setup().get();

        RecyclerView reasons = report.findViewById(R.id.report_choose_view).findViewById(R.id.recycler_view);
        // The reason list binds no rows until it is measured and laid out, so the view holder
        // lookup below would return null.
        reasons.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        reasons.layout(0, 0, 1080, 1600);
        reasons.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Reason 1 is no copyright claim: only the description is asked.
        assertEquals(View.GONE, report.findViewById(R.id.contact_name).getVisibility());
        ((EditText) report.findViewById(R.id.description_info).findViewById(R.id.input_edit_text)).setText("vulgar picture");
        report.findViewById(R.id.submit_view).performClick();

        // Submitting is followed by the screen closing, so waiting for isFinishing also gives the
        // send time to reach the server.
        StoreActivityTest.waitFor(report::isFinishing);
        JSONArray reports = server.list("material_reports");
        assertEquals(1, reports.length());
        JSONObject sent = reports.getJSONObject(0);
        assertEquals(77L, sent.getLong("material_id"));
        // Adapter position 1 arrives as type "2", and the message carries a "Description:" prefix
        // and a trailing newline.
        assertEquals("2", sent.getString("type"));
        assertEquals("Description:vulgar picture\n", sent.getString("msg"));
        assertTrue(report.isFinishing());
    }
}
