/*
 * Tests a post's page, which is opened through ArtifactNavigator.openArtifactById from a plain
 * activity. The intent it starts is then built into SquareMomentActivity. The open, rows and text
 * helpers are static and package-visible, so ReportTest reuses them to reach the same page. The
 * tests check the row layout built from seeded posts, a like stored on the server, the author tap,
 * and the error state for an unknown id.
 */
package square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ptu.photoeditor.R;

import defPackage.ArtifactNavigator;
import defPackage.ExceptionLayout;
import defPackage.SquareMomentActivity;
import defPackage.UserCenterActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A post's page (ArtifactNavigator): the post, the post it was made from, related posts; like, author. */
@RunWith(RobolectricTestRunner.class)
public class SquareMomentTest {
    @Rule
    public final SquareServer square = new SquareServer();

    /**
     * openArtifactById only starts an activity; the intent is caught on the calling activity's
     * shadow and replayed. "message_center" is passed through as given.
     */
    static SquareMomentActivity open(long id) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ArtifactNavigator.openArtifactById(from, id, "message_center", null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SquareMomentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SquareMomentActivity.class, intent).setup().get();
    }

    /**
     * Waits for exactly count rows, then lays the list out at 1080×5000 so each of those rows is
     * bound. If the count is never reached, it still lays out and returns after the wait gives up.
     */
    static RecyclerView rows(SquareMomentActivity page, int count) throws Exception {
        RecyclerView list = page.findViewById(R.id.rv_moment);
        SquareServer.waitFor(() -> list.getAdapter().getItemCount() == count);
        return SquareServer.laidOut(list);
    }

    /**
     * Throws a NullPointerException if the row at that position was not bound or lacks the view
     * id.
     */
    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void thePostItsSourceAndTheAuthorsOtherPostsShowAndALikeIsStored() throws Exception {
        square.server.add("moments", new JSONObject().put("id", 3).put("supaNo", "u3").put("ti", "Clouds"));
        // Post 7 names post 3 as its refId, and post 9 shares its author u2. That yields 5 rows:
        // post 7, the "source" heading, post 3, the "related posts" heading, then post 9.
        square.server.add("moments", new JSONObject().put("id", 7).put("supaNo", "u2").put("ti", "Sunset").put("refId", 3));
        square.server.add("moments", new JSONObject().put("id", 9).put("supaNo", "u2").put("ti", "Sea"));
        SquareMomentActivity page = open(7);
        RecyclerView list = rows(page, 5);
        assertEquals("Sunset", text(list, 0, R.id.tv_moment_title));
        // "Bob" is the name the SquareServer rule seeds for user u2.
        assertEquals("Bob", text(list, 0, R.id.tv_moment_author));
        assertEquals(page.getString(R.string.source), text(list, 1, R.id.tv_moment_text));
        assertEquals("Clouds", text(list, 2, R.id.tv_moment_title));
        assertEquals(page.getString(R.string.related_posts), text(list, 3, R.id.tv_moment_text));
        assertEquals("Sea", text(list, 4, R.id.tv_moment_title));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_moment_like).performClick();
        // The count is checked right after the click, before any server answer, so the row updates
        // it locally. The stored like is then awaited on its own.
        assertEquals("1", text(list, 0, R.id.tv_moment_like_count));
        SquareServer.waitFor(() -> square.server.find("likes", "artifactId", 7) != null);
        assertNotNull(square.server.find("likes", "artifactId", 7));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_moment_author).performClick();
        Intent author = shadowOf(page).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), author.getComponent().getClassName());
    }

    @Test
    public void aPostTheServerDoesNotKnowShowsTheErrorState() throws Exception {
        // No post with id 99 is seeded, so loading it fails.
        SquareMomentActivity page = open(99);
        ExceptionLayout state = page.findViewById(R.id.exception_layout);
        SquareServer.waitFor(() -> state.getCurrentState() == ExceptionLayout.LayoutState.ERROR);
        assertEquals(ExceptionLayout.LayoutState.ERROR, state.getCurrentState());
    }
}
