/*
 * Drives the post and user report screens under Robolectric and checks what reaches the
 * SquareServer rule's server. A post report starts from a post page opened through
 * SquareMomentTest. The intent its report button fires is replayed into ReportActivity, while
 * UserReportActivity is built straight from an intent. The shared choose helper picks a reason
 * row, types a description and submits. The tests then read the stored report, or find none when
 * no reason was picked.
 */
package square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ptu.photoeditor.R;

import defPackage.ReportActivity;
import defPackage.SquareMomentActivity;
import defPackage.UserReportActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A post's report (the card's report button -> ReportActivity); a user's report (UserReportActivity). */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * Starts the server, seeds the users and signs in "me" before each test, then undoes all of it
     * afterwards.
     */
    @Rule
    public final SquareServer square = new SquareServer();

    /**
     * A reason of -1 submits with no reason row clicked. Any other value is the reason's adapter
     * position, which must exist once laid out, or the view holder lookup gives null.
     */
    private static void choose(Activity report, int reason, String description) {
        RecyclerView reasons = report.findViewById(R.id.report_choose_view).findViewById(R.id.recycler_view);
        // RecyclerView binds no rows until it is measured and laid out, so without this
        // findViewHolderForAdapterPosition below returns null.
        reasons.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        reasons.layout(0, 0, 1080, 1600);
        if (reason >= 0) reasons.findViewHolderForAdapterPosition(reason).itemView.performClick();
        ((EditText) report.findViewById(R.id.description_info).findViewById(R.id.input_edit_text)).setText(description);
        report.findViewById(R.id.submit_view).performClick();
    }

    private ReportActivity openPostReport() throws Exception {
        // The post page then has nothing to show but this one post, which is why rows waits for
        // exactly one row.
        square.server.add("moments", new JSONObject().put("id", 7).put("supaNo", "u2").put("ti", "Sunset"));
        SquareMomentActivity post = SquareMomentTest.open(7);
        RecyclerView list = SquareMomentTest.rows(post, 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_moment_report).performClick();
        // Robolectric only records the started intent, so the report screen has to be built from
        // it by hand.
        Intent intent = shadowOf(post).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    @Test
    public void aPostsReportWithAReasonIsSent() throws Exception {
        ReportActivity report = openPostReport();
        choose(report, 1, "not mine");
        // waitFor polls for up to about 5 seconds and returns quietly on timeout, hence the
        // assertion after it.
        SquareServer.waitFor(report::isFinishing);
        assertTrue(report.isFinishing());
        JSONObject sent = square.server.list("artifact_reports").getJSONObject(0);
        assertEquals(7L, sent.getLong("id"));
        // Adapter position 1 is sent as reason "2", and the description is sent with a
        // "Description:" prefix and a trailing newline.
        assertEquals("2", sent.getString("reason"));
        assertEquals("Description:not mine\n", sent.getString("content"));
    }

    @Test
    public void withoutAReasonNothingIsSent() throws Exception {
        ReportActivity report = openPostReport();
        choose(report, -1, "not mine");
        // Gives a background send time to happen and runs any posted main-thread work, so a
        // wrongly sent report would show up below.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(report.isFinishing());
        assertEquals(0, square.server.list("artifact_reports").length());
    }

    @Test
    public void aUsersReportIsSent() throws Exception {
        // The reported user's id goes in as "reportUserId" and reaches the server as
        // "reportSupaNo".
        Intent intent = new Intent().putExtra("reportUserId", "u2");
        UserReportActivity report = Robolectric.buildActivity(UserReportActivity.class, intent).setup().get();
        choose(report, 0, "spam");
        SquareServer.waitFor(report::isFinishing);
        assertTrue(report.isFinishing());
        JSONObject sent = square.server.list("user_reports").getJSONObject(0);
        assertEquals("u2", sent.getString("reportSupaNo"));
        // Here adapter position 0 is sent as report type 0, unlike the post report's position 1
        // becoming "2".
        assertEquals(0, sent.getInt("reportType"));
        assertEquals("Description:spam\n", sent.getString("reportDesc"));
    }
}
