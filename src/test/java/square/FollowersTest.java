/*
 * Drives the followers and followings lists of the own profile against the SquareServer rule's
 * records. Each test sets follow records and counts, opens MyCenterActivity, waits for a count to
 * show, and taps it. It then builds UserContainerActivity from the started intent and reads the
 * rows through the page, name and follow helpers. Follow and unfollow taps are checked both on the
 * buttons' state and on the server's follows records through followOf.
 */
package square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ptu.photoeditor.R;

import defPackage.ExceptionLayout;
import defPackage.MyCenterActivity;
import defPackage.UserContainerActivity;
import defPackage.UserFollowView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The profile's followers and followings (UserInfoView -> UserContainerActivity), follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class FollowersTest {
    @Rule
    public final SquareServer square = new SquareServer();

    /**
     * index selects the pager's fragment: 0 for the followers, 1 for the followings. The adapter
     * holds one item more than there are users, so for 2 users it waits for 3 items.
     */
    private RecyclerView page(UserContainerActivity container, int index, int users) throws Exception {
        Fragment fragment = container.getSupportFragmentManager().getFragments().get(index);
        RecyclerView list = fragment.requireView().findViewById(R.id.rv_user_container);
        SquareServer.waitFor(() -> list.getAdapter().getItemCount() == users + 1);
        // findViewHolderForAdapterPosition returns null for a row that is not bound, so name and
        // follow need the list returned by laidOut, not the bare one.
        return SquareServer.laidOut(list);
    }

    private static String name(RecyclerView list, int position) {
        // Throws a NullPointerException if the row at position has no bound holder.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_user_name)).getText().toString();
    }

    private static UserFollowView follow(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.user_follow_view);
    }

    @Test
    public void followersAreListedAndFollowedBackThenUnfollowedFromTheFollowings() throws Exception {
        square.server.find("users", "supaNo", "me").put("fans", 2).put("follows", 1);
        square.follows("u2", "me");
        square.follows("u3", "me");
        square.follows("me", "u3");
        MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        TextView followers = center.findViewById(R.id.tv_followers_num);
        // The tap is made only after the count has arrived from the server.
        SquareServer.waitFor(() -> "2".equals(followers.getText().toString()));
        followers.performClick();
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(UserContainerActivity.class.getName(), intent.getComponent().getClassName());
        // The followers number starts the container with dataType 1.
        assertEquals(1, intent.getIntExtra("dataType", -1));

        UserContainerActivity container = Robolectric.buildActivity(UserContainerActivity.class, intent).setup().get();
        RecyclerView fans = page(container, 0, 2);
        assertEquals("Bob", name(fans, 0));
        // A list that fits one page shows as loaded, not as empty.
        ExceptionLayout state = container.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.page_load_state_view);
        assertEquals(ExceptionLayout.LayoutState.DATA, state.getCurrentState());
        // The button's label is its second child, so the test depends on that layout order.
        assertEquals(center.getString(R.string.square_follow), ((TextView) follow(fans, 0).getChildAt(1)).getText().toString());
        assertEquals(center.getString(R.string.square_following), ((TextView) follow(fans, 1).getChildAt(1)).getText().toString());

        // Following Bob back: stored on the server, the button says so.
        follow(fans, 0).performClick();
        // The follow goes to the server asynchronously; the state turns 1 only after it answers.
        SquareServer.waitFor(() -> follow(fans, 0).getUserInfo().getFollowState() == 1);
        assertEquals(1, follow(fans, 0).getUserInfo().getFollowState());
        assertNotNull(followOf("u2"));

        // The followings tab: unfollowing Cy asks first.
        ((ViewPager) container.findViewById(R.id.vp_user_container)).setCurrentItem(1);
        RecyclerView followings = page(container, 1, 2);
        assertEquals("Cy", name(followings, 0));
        follow(followings, 0).performClick();
        // Unfollowing does not call the server directly; it first shows a confirmation, whose OK
        // button is clicked next.
        SquareServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After OK the server drops the follows record for u3, so followOf returns null.
        SquareServer.waitFor(() -> followOf("u3") == null);
        assertNull(followOf("u3"));
        // An unfollowed user's button holds state 4, unlike the 1 set by following.
        assertEquals(4, follow(followings, 0).getUserInfo().getFollowState());
    }

    @Test
    public void anUnfollowConfirmationOpenWhenTheScreenTurnsIsClosedNotShownEmpty() throws Exception {
        square.server.find("users", "supaNo", "me").put("follows", 1);
        square.follows("me", "u3");
        MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        TextView following = center.findViewById(R.id.tv_following_num);
        SquareServer.waitFor(() -> "1".equals(following.getText().toString()));
        following.performClick();
        Intent intent = shadowOf(center).getNextStartedActivity();
        // The controller is kept so the activity can be recreated later, as on a screen turn.
        ActivityController<UserContainerActivity> controller = Robolectric.buildActivity(UserContainerActivity.class, intent).setup();
        // With one following, page 1 of the pager waits for 2 items.
        RecyclerView followings = page(controller.get(), 1, 1);
        assertEquals("Cy", name(followings, 0));
        follow(followings, 0).performClick();
        SquareServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The title joins the cancel-follow text and the user's name with a space, here giving it
        // plus " Cy".
        assertEquals(center.getString(R.string.square_cancel_follow_title) + " Cy",
                shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());

        // The screen turns while the confirmation shows: the new screen has no confirmation whose
        // OK would do nothing (Cy can be unfollowed again from the button).
        controller.recreate();
        // idleFor runs the main-looper tasks due within one second, including delayed ones posted
        // while the activity was recreated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DialogFragment confirm = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("unFollowDialog");
        // Passes if the tag finds no fragment, the fragment has no dialog, or that dialog is not
        // showing.
        assertFalse(confirm != null && confirm.getDialog() != null && confirm.getDialog().isShowing());
        // The dialog shown before the turn is closed as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No unfollow reached the server, so the follow of u3 remains.
        assertNotNull(followOf("u3"));
    }

    /** The signed-in user's follow of the user, as the server keeps it. */
    private JSONObject followOf(String supaNo) {
        // find returns the record whose supaNo matches, and null when there is none; the
        // assertNull checks above rely on that.
        return square.server.find("follows", "supaNo", supaNo);
    }
}
