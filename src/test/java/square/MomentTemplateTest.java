/*
 * Builds a mission of ext type 4 from JSON and asks the square navigator to open it, which starts
 * MomentTemplateActivity. On that page the title, the number of rows and the moment opened by a
 * tap are checked.
 */
package square;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.square.bean.Mission;
import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.square.SquareManager;
import com.ptu.photoeditor.R;

import defPackage.MomentTemplateActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A template-reuse mission (ext type 4) opens its page, which lists the reusable moments; a tap opens the moment. */
@RunWith(RobolectricTestRunner.class)
public class MomentTemplateTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void missionPageListsReusableMomentsAndOpensOne() throws Exception {
        // Three artifacts, of which 12 is not reusable, so the page lists two: 11 at position 0
        // and 13 at position 1.
        JSONArray artifacts = new JSONArray()
                .put(new JSONObject().put("id", 11).put("isReusable", 1).put("reuseData", "{}"))
                .put(new JSONObject().put("id", 12).put("isReusable", 0))
                .put(new JSONObject().put("id", 13).put("isReusable", 1).put("reuseData", "{}"));
        Mission mission = new Mission(new JSONObject().put("id", 5).put("nm", "Sky").put("bt", 0).put("et", 1)
                .put("tn", "").put("extType", 4).put("artifacts", artifacts), false);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SquareManager.getNavigator().openMissionPage(from, mission);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MomentTemplateActivity.class.getName(), intent.getComponent().getClassName());

        MomentTemplateActivity page = Robolectric.buildActivity(MomentTemplateActivity.class, intent).setup().get();
        // The title is the title bar's second child; the test depends on that order.
        android.widget.TextView title = (android.widget.TextView) ((android.view.ViewGroup) page.findViewById(R.id.title_bar)).getChildAt(1);
        assertEquals(page.getString(R.string.square_moment_template_title), title.getText().toString());
        RecyclerView list = page.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        // Lays the list out on a 1080 by 1920 area so its rows get bound holders before they are
        // looked up.
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent moment = shadowOf(page).getNextStartedActivity();
        // The class is compared by name only.
        assertEquals("defPackage.SquareMomentActivity", moment.getComponent().getClassName());
        // Position 1 holds artifact 13, so the moment is opened with id 13.
        assertEquals(13L, moment.getLongExtra("extra_m_id", -1));
    }
}
