/*
 * Opens the post detail screen by id against a StandInServer seeded with two posts by author Bob
 * and one comment on post r1. The tests check what the post shows and that a like and a follow are
 * written to the server. They also check that a refused unlike is rolled back and that comments
 * can be written, paged and deleted. Other cases are a missing post, which shows the retry state,
 * and the follow prompt that comes up when saving a picture. openPost signs in as u1 and waits for
 * the post, its comment and the footer before any test acts. stop() resets the global state that
 * start() touches.
 */
package community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.belsaren.quanodor.gallery.ui.AlbumPreviewActivity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.community.CommunityManager;
import com.belsaren.quanodor.free.community.activity.CommunityDetailActivity;
import com.belsaren.quanodor.free.community.activity.CommunityDetailLauncher;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import android.widget.EditText;
import static org.junit.Assert.assertNull;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quanodor.AccountInfo;
import quanodor.AccountUtils;
import quanodor.ApiConfig;
import standin.server.StandInServer;

/** A post opened by its id shows its text, author and comments; like and follow reach the server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityDetailTest {

    private StandInServer server;
    /**
     * Controllers for every screen opened, so that stop() can tear them down.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new java.util.ArrayList<>();

    /** Screens are closed after the test, so their event-bus listeners don't outlive it. */
    private <T extends Activity> org.robolectric.android.controller.ActivityController<T> opened(
            org.robolectric.android.controller.ActivityController<T> screen) {
        screens.add(screen);
        return screen;
    }

    @Before
    public void start() throws Exception {
        // The tap guard's last tap is static and the test clock restarts with each test.
        java.lang.reflect.Field lastTap = com.fennomex.camera.lite.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        // A last tap of −1 makes sure the first tap of a test is never dropped as too soon.
        lastTap.setLong(null, -1L);
        server = StandInServer.start(0);
        // The app's API base URL is read from this system property, which is pointed at the test
        // server.
        System.setProperty(ApiConfig.PROPERTY, server.url());
        com.fennomex.camera.lite.AppHelper.init(RuntimeEnvironment.getApplication());
        CommunityManager.INSTANCE.setContext(RuntimeEnvironment.getApplication());
        // Post r1 has one picture, served from the same server, a comment count of 1 and author
        // u2.
        server.add("contents", new JSONObject().put("resourceId", "r1").put("contentType", 1)
                .put("description", "Sunset at the pier").put("commentNum", 1)
                .put("atlas", new JSONArray().put(new JSONObject().put("hd", server.url() + "files/p.jpg").put("w", 800).put("h", 600)))
                .put("aut", new JSONObject().put("id", "u2").put("nm", "Bob")));
        // r2 is the only other post in the store, and it has the same author. The test expects it
        // in the similar list.
        server.add("contents", new JSONObject().put("resourceId", "r2").put("contentType", 1)
                .put("description", "Pier at dawn").put("aut", new JSONObject().put("id", "u2").put("nm", "Bob")));
        server.add("comments", new JSONObject().put("id", "c1").put("resourceId", "r1").put("status", 1)
                .put("content", "Nice shot").put("user", new JSONObject().put("id", "u3").put("nm", "Cid")));
    }

    @After
    public void stop() {
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) screen.pause().stop().destroy();
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        AccountUtils.setAccountForTest(null);
        Glide.tearDown();
    }

    /**
     * Each round advances the looper clock by 100 ms so that delayed posts run, and at most 300
     * rounds are made. It returns without failing if the condition never holds. The final sleep
     * and idle pick up callbacks that background work posts late.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays the list out 1080×5000 so that view holders exist for the visible
     * positions.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private CommunityDetailActivity openPost() throws Exception {
        // Signed in as u1, who is not the author u2, so like, follow and writing comments all have
        // an account.
        AccountUtils.setAccountForTest(new AccountInfo("u1"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The second argument is null; only the resource id "r1" is given.
        CommunityDetailLauncher.launch(caller, null, "r1");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        CommunityDetailActivity screen = opened(Robolectric.buildActivity(CommunityDetailActivity.class, intent).setup()).get();
        RecyclerView list = screen.findViewById(R.id.rv_community_detail);
        // The post, then its comment, then the load-more footer.
        await(() -> list.getAdapter().getItemCount() > 2);
        return screen;
    }

    @Test
    public void postShowsWithItsCommentsAndTakesALikeAndAFollow() throws Exception {
        CommunityDetailActivity screen = openPost();
        RecyclerView list = screen.findViewById(R.id.rv_community_detail);

        View header = row(list, 0);
        assertEquals("Sunset at the pier", text(header, R.id.tv_detail_desc));
        assertEquals("Bob", text(header, R.id.tv_user_name));
        assertEquals("Nice shot", text(row(list, 1), R.id.tv_comment_content));
        // The server's similar post shows under the post.
        RecyclerView similar = header.findViewById(R.id.rv_similar_list);
        assertEquals(View.VISIBLE, similar.getVisibility());
        // One similar post, r2, is shown.
        assertEquals(1, similar.getAdapter().getItemCount());

        header.findViewById(R.id.iv_community_like).performClick();
        // The like is checked on the server record: isLike becomes 1 and likes goes from absent to
        // 1.
        await(() -> server.find("contents", "resourceId", "r1").optInt("isLike") == 1);
        assertEquals(1, server.find("contents", "resourceId", "r1").optInt("likes"));

        header.findViewById(R.id.user_option_view).performClick();
        // A follow is stored with supaNo set to the author's id, u2.
        await(() -> server.find("follows", "supaNo", "u2") != null);
        assertEquals(getString(R.string.following), text(header, R.id.user_option_view));
    }

    /** Taking back a like that the server refuses (the post was removed meanwhile) shows the like and its count again. */
    @Test
    public void anUnlikeTheServerRefusesShowsTheLikeAndItsCountAgain() throws Exception {
        // The server record is marked liked with 3 likes before the screen loads, so the screen
        // starts out liked.
        server.find("contents", "resourceId", "r1").put("isLike", 1).put("likes", 3);
        CommunityDetailActivity screen = openPost();
        View header = row(screen.findViewById(R.id.rv_community_detail), 0);
        View like = header.findViewById(R.id.iv_community_like);
        assertTrue(like.isSelected());
        assertEquals("3 " + getString(R.string.likes), text(header, R.id.tv_like_count));

        // With the post removed, the server refuses the unlike.
        server.remove("contents", "resourceId", "r1");
        like.performClick();
        // The count drops to 2 at once, before any server answer.
        assertEquals("2 " + getString(R.string.likes), text(header, R.id.tv_like_count));
        await(like::isSelected);
        assertTrue(like.isSelected());
        // After the refusal, both the selected state and the count of 3 come back.
        assertEquals("3 " + getString(R.string.likes), text(header, R.id.tv_like_count));
    }

    /**
     * Opens the input dialog, types the text and taps send without waiting, so callers do the
     * waiting.
     */
    private static void write(CommunityDetailActivity screen, String text) {
        screen.findViewById(R.id.tv_input_tip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment input = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("inputComment");
        ((EditText) input.getDialog().findViewById(R.id.edit_comment)).setText(text);
        input.getDialog().findViewById(R.id.tv_send).performClick();
    }

    /** A comment just written shows its author (the server keeps the signed-in writer); deleting it drops its row. */
    @Test
    public void aNewCommentShowsItsAuthorAndCanBeDeleted() throws Exception {
        server.add("users", new JSONObject().put("id", "u1").put("nm", "Ann"));
        CommunityDetailActivity screen = openPost();
        RecyclerView list = screen.findViewById(R.id.rv_community_detail);
        write(screen, "Lovely light");
        // New comments are placed at position 1, right under the post.
        await(() -> "Ann".equals(text(row(list, 1), R.id.tv_user_name)));
        write(screen, "Great colours");
        await(() -> server.find("comments", "content", "Great colours") != null && "Ann".equals(text(row(list, 1), R.id.tv_user_name)));
        // The second comment pushed the first down to position 2.
        View mine = row(list, 2);
        assertEquals("Lovely light", text(mine, R.id.tv_comment_content));
        assertEquals("Ann", text(mine, R.id.tv_user_name));
        // The server stores the signed-in account u1 as the writer.
        assertEquals("u1", server.find("comments", "content", "Lovely light").getJSONObject("user").getString("id"));

        mine.findViewById(R.id.tv_comment_content).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment delete = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("deleteComment");
        // Here the delete button is found through the fragment's view, not through its dialog.
        delete.getView().findViewById(R.id.tv_delete).performClick();
        await(() -> server.find("comments", "content", "Lovely light") == null && list.getAdapter().getItemCount() == 4);
        assertNull(server.find("comments", "content", "Lovely light"));
        // The header, the other new comment, the first comment and the footer.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Great colours", text(row(list, 1), R.id.tv_comment_content));
    }

    @Test
    public void aPostTheServerDoesNotHaveShowsTheRetryState() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // "gone" is not in the store, so loading the post fails.
        CommunityDetailLauncher.launch(caller, null, "gone");
        CommunityDetailActivity screen = opened(Robolectric.buildActivity(CommunityDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup()).get();
        defPackage.ExceptionLayout state = screen.findViewById(R.id.page_load_state_view);
        // A post that is missing shows the same NO_NET state as a network failure.
        await(() -> state.getCurrentState() == defPackage.ExceptionLayout.LayoutState.NO_NET);
        assertEquals(defPackage.ExceptionLayout.LayoutState.NO_NET, state.getCurrentState());
    }

    /** Saving a picture of an author one doesn't follow asks to follow first; Follow follows. */
    @Test
    public void savingAPictureAsksToFollowTheAuthor() throws Exception {
        CommunityDetailActivity screen = openPost();
        RecyclerView list = screen.findViewById(R.id.rv_community_detail);
        // The picture pager sits inside the post's header row.
        ViewGroup pager = row(list, 0).findViewById(R.id.rv_picture_list);
        // Exact 1080×800 specs make the pager lay out its first picture so it can be tapped.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 800);
        pager.getChildAt(0).performClick();
        // Tapping a picture starts the preview for a result, and that intent is captured to build
        // the preview.
        Intent preview = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The media permissions are granted so the preview's save action is not stopped by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO);
        AlbumPreviewActivity full = Robolectric.buildActivity(AlbumPreviewActivity.class, preview).setup().get();
        // Taps closer than the click guard's interval are dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        full.findViewById(R.id.button_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving a picture by an author who is not followed shows the dialog tagged
        // "FollowUnlockDialog", naming the author.
        DialogFragment unlock = (DialogFragment) full.getSupportFragmentManager().findFragmentByTag("FollowUnlockDialog");
        assertEquals("Bob", text(unlock.getView(), R.id.tv_uer_name));

        unlock.getView().findViewById(R.id.fb_follow_button).performClick();
        await(() -> server.find("follows", "supaNo", "u2") != null);
        assertTrue(server.find("follows", "supaNo", "u2") != null);
        // The dialog counts as closed if it is being removed, has no dialog, or is no longer
        // showing.
        assertTrue(unlock.isRemoving() || unlock.getDialog() == null || !unlock.getDialog().isShowing());
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A swipe to the end of a post with more than a page of comments adds the next page under the first. */
    @Test
    public void aSwipeToTheEndShowsTheNextPageOfComments() throws Exception {
        // Comments c2–c25 are added to c1, so r1 has 25 comments in all.
        for (int i = 2; i <= 25; i++) {
            server.add("comments", new JSONObject().put("id", "c" + i).put("resourceId", "r1").put("status", 1)
                    .put("content", "Comment " + i).put("user", new JSONObject().put("id", "u3").put("nm", "Cid")));
        }
        CommunityDetailActivity screen = openPost();
        RecyclerView list = screen.findViewById(R.id.rv_community_detail);
        // The post, the first 20 comments and the footer.
        assertEquals(22, list.getAdapter().getItemCount());
        // The rows the adapter tells the list were added.
        int[] added = {0};
        // Counts the rows reported as inserted, to show that the next page is added rather than
        // the list being replaced.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                added[0] += itemCount;
            }
        });
        // Lays the list out first so that the scroll below has rows to act on.
        row(list, 0);
        // A one-pixel scroll raises a scroll event so the load-more check runs, and stopScroll
        // ends the smooth scroll at once.
        list.smoothScrollBy(0, 1);
        list.stopScroll();
        // The next page adds the remaining 25 − 20 = 5 comments, for 22 + 5 = 27 items.
        await(() -> list.getAdapter().getItemCount() == 27);
        // The comments fill positions 1–25, and the last of them is "Comment 25".
        assertEquals("Comment 25", text(row(list, 25), R.id.tv_comment_content));
        assertEquals(5, added[0]);
    }

    /** A comment that can't be sent (no network) is taken off the post again. */
    @Test
    public void aCommentThatFailsToSendIsTakenOff() throws Exception {
        CommunityDetailActivity screen = openPost();
        RecyclerView list = screen.findViewById(R.id.rv_community_detail);
        // The base URL is switched only after the post has loaded, to a local port where nothing
        // is expected to listen, so that only the send fails.
        System.setProperty(ApiConfig.PROPERTY, "http://127.0.0.1:1/");
        write(screen, "Lovely light");
        shadowOf(Looper.getMainLooper()).idle();
        // The optimistic row is taken off again, which leaves the post, "Nice shot" and the
        // footer.
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Nice shot", text(row(list, 1), R.id.tv_comment_content));
    }
}
