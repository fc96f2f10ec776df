/*
 * Opens RankActivity through the square_rank deep link and checks the post and user lists. Both
 * are built from moments, likes and follows records on the SquareServer rule. Each test waits
 * until the list has its rows, lays it out, then reads and taps the bound rows.
 */
package square;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ptu.photoeditor.R;

import defPackage.DeepLinkRouterActivity;
import defPackage.RankActivity;
import defPackage.SquareMomentActivity;
import defPackage.UserCenterActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rank page (deep link square_rank): the posts by likes, the users by followers. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {
    @Rule
    public final SquareServer square = new SquareServer();

    private RankActivity open(String link) {
        Intent routed = shadowOf(Robolectric.buildActivity(DeepLinkRouterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()).getNextStartedActivity();
        return Robolectric.buildActivity(RankActivity.class, routed).setup().get();
    }

    @Test
    public void postRankListsPostsByLikesAndOpensOne() throws Exception {
        // Post 32 gets two likes and post 31 gets one, so Many ranks first with like count 2 and
        // rank 1.
        square.server.add("moments", new JSONObject().put("id", 31).put("supaNo", "u2").put("ti", "Few"));
        square.server.add("moments", new JSONObject().put("id", 32).put("supaNo", "u3").put("ti", "Many"));
        square.server.add("likes", new JSONObject().put("artifactId", 32).put("supaNo", "u2"));
        square.server.add("likes", new JSONObject().put("artifactId", 32).put("supaNo", "u4"));
        square.server.add("likes", new JSONObject().put("artifactId", 31).put("supaNo", "u4"));
        RankActivity page = open("xapplink://com.ptu.photoeditor/square_rank");
        RecyclerView list = page.findViewById(R.id.rv_post);
        // The adapter can be unset until the data arrives, so the wait checks it for null first.
        SquareServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        SquareServer.laidOut(list);
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_moment_title);
        assertEquals("Many", first.getText().toString());
        assertEquals("2", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_moment_like_count)).getText().toString());
        assertEquals("1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_moment_rank)).getText().toString());

        // A tap on the picture of the second post opens that post.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_moment_picture).performClick();
        Intent post = shadowOf(page).getNextStartedActivity();
        assertEquals(SquareMomentActivity.class.getName(), post.getComponent().getClassName());
    }

    @Test
    public void userRankListsUsersByFollowersAndOpensTheirProfiles() throws Exception {
        // u2 gets two followers and u4 gets one, so Bob leads and Dee comes second.
        square.follows("u3", "u2");
        square.follows("u4", "u2");
        square.follows("u2", "u4");
        RankActivity page = open("xapplink://com.ptu.photoeditor/square_rank?tabType=1");
        RecyclerView list = page.findViewById(R.id.rv_user);
        // The four ranked users fill two rows: three in the first and one in the second.
        SquareServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        SquareServer.laidOut(list);
        // Row 0 holds places 1 to 3, row 1 the fourth.
        assertEquals("Bob", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_user_name_1)).getText().toString());
        assertEquals("Dee", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_user_name_2)).getText().toString());
        // The second row shows its rank as a number, here 4.
        assertEquals("4", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_rank_x)).getText().toString());

        // The first place's avatar opens that user's profile.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_circle_user_avatar_1).performClick();
        Intent profile = shadowOf(page).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), profile.getComponent().getClassName());
    }
}
