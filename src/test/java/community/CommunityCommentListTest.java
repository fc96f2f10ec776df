/*
 * Opens the comment list screen for post r1 against a StandInServer seeded with one comment and
 * four replies, then checks what the list shows and does. The tests cover the first three replies,
 * the "view all" link to the reply list, and deleting a comment just posted. They also check that
 * a post which fails to send is removed again. Each test starts the screen through its launcher
 * and waits for the asynchronous loads by repeatedly draining the main looper. Global state
 * touched by the setup is reset in stop(): the static tap time, the API base URL property, the
 * test account and Glide.
 */
package community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.EditText;

import com.belsaren.quanodor.free.community.CommunityManager;
import com.belsaren.quanodor.free.community.activity.CommunityCommentListActivity;
import com.belsaren.quanodor.free.community.activity.CommunityCommentListLauncher;
import com.belsaren.quanodor.free.community.activity.CommunityReplyListActivity;
import com.belsaren.quanodor.free.community.bean.CommunityComment;
import com.belsaren.quanodor.free.community.bean.CommunityContent;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quanodor.AccountInfo;
import quanodor.AccountUtils;
import quanodor.ApiConfig;
import standin.server.StandInServer;

/** A post's comments with their first replies; "view all" opens the comment's reply list. */
@RunWith(RobolectricTestRunner.class)
public class CommunityCommentListTest {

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
        // The parent comment declares replyCount 4, which the "view all" text shows.
        server.add("comments", new JSONObject().put("id", "c1").put("resourceId", "r1").put("status", 1)
                .put("replyCount", 4).put("content", "Nice shot"));
        for (int i = 1; i <= 4; i++) {
            // Each reply is linked to its parent by commentId "c1" and carries no id of its own.
            server.add("comments", new JSONObject().put("commentId", "c1").put("status", 1).put("content", "Reply " + i));
        }
    }

    @After
    public void stop() {
        // Each screen goes through pause, stop and destroy before the server shuts down.
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) screen.pause().stop().destroy();
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        AccountUtils.setAccountForTest(null);
        Glide.tearDown();
    }

    /**
     * Drains the main looper with 10 ms sleeps between rounds, for at most 300 rounds. It returns
     * without failing if the condition never holds, so the assertion after it reports the failure.
     * The last idle runs callbacks posted by a reply that came in during the final sleep.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays the list out 1080×5000 so that view holders exist, then returns the top
     * row.
     */
    private static View row(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private CommunityCommentListActivity open() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityContent post = new CommunityContent();
        post.setResourceId("r1");
        // The launcher builds the intent from a throwaway caller, and getNextStartedActivity
        // captures it so the real screen can be built from it.
        CommunityCommentListLauncher.launch(caller, post, 5, "feed");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return opened(Robolectric.buildActivity(CommunityCommentListActivity.class, intent).setup()).get();
    }

    @Test
    public void commentsShowWithThreeRepliesAndViewAllOpensTheReplies() throws Exception {
        CommunityCommentListActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.rv_comment_list);
        // The wait ends once the list holds more than one item, meaning the loaded comment rows
        // are there.
        await(() -> list.getAdapter().getItemCount() > 1);

        // The comment, its first three replies, the "view all" row and the footer.
        assertEquals(6, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        assertEquals("Nice shot", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_comment_content)).getText().toString());
        // Position 4 comes straight after the comment (0) and the replies (1–3).
        View viewAll = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_view_all_reply);
        assertEquals(screen.getString(R.string.view_all_reply, 4), ((TextView) viewAll).getText().toString());

        viewAll.performClick();
        Intent replies = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommunityReplyListActivity.class.getName(), replies.getComponent().getClassName());
        // The reply list receives the parent comment as a parcelable under "extra_data".
        assertEquals("c1", ((CommunityComment) replies.getParcelableExtra("extra_data")).getId());
    }

    /** A comment just written here can be deleted at once: its row goes and the count drops. */
    @Test
    public void aJustWrittenCommentIsDeletedFromTheList() throws Exception {
        AccountUtils.setAccountForTest(new AccountInfo("u1"));
        // The server has a user record for u1 named Ann, so it can answer with the new comment's
        // author.
        server.add("users", new JSONObject().put("id", "u1").put("nm", "Ann"));
        CommunityCommentListActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.rv_comment_list);
        TextView count = screen.findViewById(R.id.tv_comment_num);
        await(() -> list.getAdapter().getItemCount() > 1);
        // Tapping the input tip opens the dialog tagged "inputComment".
        screen.findViewById(R.id.tv_input_tip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment input = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("inputComment");
        ((EditText) input.getDialog().findViewById(R.id.edit_comment)).setText("Lovely light");
        input.getDialog().findViewById(R.id.tv_send).performClick();
        // The row takes its author from the server's answer.
        await(() -> "Ann".equals(((TextView) row(list).findViewById(R.id.tv_user_name)).getText().toString()));
        // Posting raises the count shown from 5 to 6.
        assertEquals("6 " + screen.getString(R.string.comments), count.getText().toString());

        // A long press on one's own comment opens the dialog tagged "deleteComment".
        row(list).findViewById(R.id.tv_comment_content).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment delete = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("deleteComment");
        delete.getDialog().findViewById(R.id.tv_delete).performClick();
        // After the delete the list is back to its starting 6 items, and the count drops back to
        // 5.
        await(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("5 " + screen.getString(R.string.comments), count.getText().toString());
    }

    /** A comment that can't be sent (no network) is taken off again; the list and count stay as they were. */
    @Test
    public void aCommentThatFailsToSendLeavesTheList() throws Exception {
        AccountUtils.setAccountForTest(new AccountInfo("u1"));
        CommunityCommentListActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.rv_comment_list);
        await(() -> list.getAdapter().getItemCount() > 1);
        // The base URL is switched only after the first load, to a local port where nothing is
        // expected to listen, so that only the send fails.
        System.setProperty(ApiConfig.PROPERTY, "http://127.0.0.1:1/");
        screen.findViewById(R.id.tv_input_tip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment input = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("inputComment");
        ((EditText) input.getDialog().findViewById(R.id.edit_comment)).setText("Lovely light");
        input.getDialog().findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The optimistically added row goes away again, and the original comment is back on top.
        await(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("Nice shot", ((TextView) row(list).findViewById(R.id.tv_comment_content)).getText().toString());
        assertEquals("5 " + screen.getString(R.string.comments),
                ((TextView) screen.findViewById(R.id.tv_comment_num)).getText().toString());
    }
}
