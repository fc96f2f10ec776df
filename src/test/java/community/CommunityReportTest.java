/*
 * Checks that a report filed from CommunityReportActivity reaches a StandInServer whose URL start
 * sets in ApiConfig.PROPERTY and stop clears. The screen is launched through
 * CommunityReportActivity.launch from a bare activity, a reason and a description are filled in,
 * Submit is pressed, and the stored report's kind, id, type and description are compared.
 */
package community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.community.activity.CommunityReportActivity;
import com.ptu.photoeditor.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quanodor.ApiConfig;
import standin.server.StandInServer;

/** A post's report (the post page's menu opens it): the report form goes through ReportPresenter to the server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityReportTest {

    private StandInServer server;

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

    @Test
    public void aReasonAndDescriptionReachTheServer() throws Exception {
        Activity post = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityReportActivity.launch(post, "r1", "detail_page", 0);
        CommunityReportActivity report = Robolectric.buildActivity(CommunityReportActivity.class,
                shadowOf(post).getNextStartedActivity()).setup().get();

        RecyclerView reasons = report.findViewById(R.id.report_choose_view).findViewById(R.id.recycler_view);
        // An exact 1080 width and at most 1600 height, then layout, so the reason rows exist as
        // view holders; the second row, position 1, is sent as type "1".
        reasons.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        reasons.layout(0, 0, 1080, 1600);
        reasons.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((EditText) report.findViewById(R.id.description_info).findViewById(R.id.input_edit_text)).setText("spam");
        report.findViewById(R.id.submit_view).performClick();

        // Polls up to 300 times with 10 ms sleeps for the screen to finish, which the test takes
        // as the submit having completed before reading the server.
        for (int i = 0; i < 300 && !report.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(report.isFinishing());
        JSONArray reports = server.list("reports");
        assertEquals(1, reports.length());
        JSONObject sent = reports.getJSONObject(0);
        assertEquals("content", sent.getString("kind"));
        assertEquals("r1", sent.getString("id"));
        assertEquals("1", sent.getString("type"));
        assertEquals("spam", sent.getString("description"));
    }
}
