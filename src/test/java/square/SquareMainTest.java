/*
 * Checks the square's main page, which is opened through the deep link router rather than built
 * directly. Missions and posts are seeded on the SquareServer rule's server. The tests wait until
 * the page's single list reaches an expected row count, lay it out, and read rows by adapter
 * position. Taps are checked by the intent each one starts and the Parcelable or Serializable
 * extra it carries. A further test checks the empty state when nothing is seeded. Another follows
 * the square_mission link through ArtifactReporter to the mission screen.
 */
package square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.square.bean.Artifact;
import com.belsaren.quanodor.free.square.bean.Mission;
import com.ptu.photoeditor.R;

import defPackage.ArtifactReporter;
import defPackage.DeepLinkRouterActivity;
import defPackage.ExceptionLayout;
import defPackage.MomentTemplateActivity;
import defPackage.SquareMainActivity;
import defPackage.SquareMomentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quanodor.ArtifactViewHolder;

/** The square's page (deep link square_main): its missions, then its posts; a tap opens each. */
@RunWith(RobolectricTestRunner.class)
public class SquareMainTest {
    /**
     * Gives each test a fresh server with the seeded users and "me" signed in.
     */
    @Rule
    public final SquareServer square = new SquareServer();

    /**
     * Routes an xapplink URI whose path is key through DeepLinkRouterActivity. It asserts that the
     * router started the given screen, and returns that intent so the screen can be built from it.
     */
    private static Intent link(String key, Class<?> screen) {
        DeepLinkRouterActivity router = Robolectric.buildActivity(DeepLinkRouterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("xapplink://com.ptu.photoeditor/" + key))).setup().get();
        Intent intent = shadowOf(router).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static SquareMainActivity open() {
        return Robolectric.buildActivity(SquareMainActivity.class, link("square_main", SquareMainActivity.class)).setup().get();
    }

    /**
     * Stores a mission carrying two reusable moments, ids 31 and 32, and returns the stored JSON.
     * The other fields are set to fixed values, and only the id, name and extType vary between
     * calls.
     */
    private JSONObject mission(long id, String name, int extType) throws Exception {
        JSONArray moments = new JSONArray().put(new JSONObject().put("id", 31).put("isReusable", 1).put("reuseData", "{}"))
                .put(new JSONObject().put("id", 32).put("isReusable", 1).put("reuseData", "{}"));
        return square.server.add("missions", new JSONObject().put("id", id).put("nm", name).put("bt", 0).put("et", 1)
                .put("tn", "").put("extType", extType).put("artifacts", moments));
    }

    @Test
    public void missionsAndPostsShowAndATapOpensEach() throws Exception {
        // Two missions with different extType values, 4 and 0, so the missions row must show both
        // regardless of that field.
        mission(5, "Sky", 4);
        mission(6, "Sea", 0);
        square.server.add("moments", new JSONObject().put("id", 11).put("supaNo", "u2").put("ti", "Clouds"));
        square.server.add("moments", new JSONObject().put("id", 12).put("supaNo", "u3").put("ti", "Waves"));
        square.server.add("moments", new JSONObject().put("id", 13).put("supaNo", "u4").put("ti", "Sunset"));
        // Three posts give the row count: missions 1 + heading 1 + posts 3 + ad slot 1 = 6. The
        // order is 13 Sunset at 2, 12 Waves at 3, the ad at 4 and 11 Clouds at 5.
        SquareMainActivity page = open();
        RecyclerView list = page.findViewById(R.id.rv_square);
        // Missions, the posts' heading, then the posts newest first with the ad slot after the second (never filled).
        SquareServer.waitFor(() -> list.getAdapter().getItemCount() == 6);
        // The rows must be bound before the view holder lookups below can return them.
        SquareServer.laidOut(list);
        assertTrue(list.findViewHolderForAdapterPosition(4) instanceof ArtifactViewHolder.AdViewHolder);

        // Both missions sit inside one row, as children of its ll_square_missions container, not
        // as rows of their own.
        ViewGroup missions = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_square_missions);
        assertEquals(2, missions.getChildCount());
        assertEquals("Sky", ((TextView) missions.getChildAt(0).findViewById(R.id.tv_mission_name)).getText().toString());
        assertEquals(page.getString(R.string.square_artifacts), ((TextView) list.findViewHolderForAdapterPosition(1).itemView).getText().toString());
        assertEquals("Sunset", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_moment_title)).getText().toString());
        assertEquals("Clouds", ((TextView) list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.tv_moment_title)).getText().toString());

        missions.getChildAt(0).performClick();
        Intent mission = shadowOf(page).getNextStartedActivity();
        assertEquals(MomentTemplateActivity.class.getName(), mission.getComponent().getClassName());
        assertEquals(5L, ((Mission) mission.getParcelableExtra("extra_mission")).getMissionId());

        // Position 3 is post 12 ("Waves"), so the started intent must carry the Artifact with id
        // 12.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_moment_picture).performClick();
        Intent post = shadowOf(page).getNextStartedActivity();
        assertEquals(SquareMomentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(12L, ((Artifact) post.getSerializableExtra("extra_artifact")).getId());
    }

    @Test
    public void anEmptyAnswerShowsTheEmptyState() throws Exception {
        // Nothing is seeded, so the server answers with no missions and no posts.
        ExceptionLayout state = open().findViewById(R.id.exception_layout);
        SquareServer.waitFor(() -> state.getCurrentState() == ExceptionLayout.LayoutState.EMPTY_NO_TRY);
        assertEquals(ExceptionLayout.LayoutState.EMPTY_NO_TRY, state.getCurrentState());
    }

    @Test
    public void theMissionLinkShowsItsMission() throws Exception {
        mission(5, "Sky", 4);
        // The link carries mission_id=5 and is routed to ArtifactReporter. That screen finishes,
        // so its started intent is only read after isFinishing turns true.
        ArtifactReporter link = Robolectric.buildActivity(ArtifactReporter.class, link("square_mission?mission_id=5", ArtifactReporter.class)).setup().get();
        SquareServer.waitFor(link::isFinishing);
        Intent page = shadowOf(link).getNextStartedActivity();
        assertEquals(MomentTemplateActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Sky", ((Mission) page.getParcelableExtra("extra_mission")).getName());
    }
}
