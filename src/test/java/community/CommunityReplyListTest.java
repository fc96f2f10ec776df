/*
 * Tests CommunityReplyListActivity against a StandInServer seeded in start with comment c1 on
 * resource r1 and reply c2 under it, covering listing, sending, author display, deleting and a
 * failed send. start also points ApiConfig.PROPERTY at the server and gives AppHelper and
 * CommunityManager the application context before any screen opens. Each test opens the screen
 * through CommunityReplyListLauncher and pumps the paused main looper with await while requests
 * run on other threads. Every built screen goes through opened, so stop can pause, stop and
 * destroy them before stopping the server and clearing the property, the test account and Glide.
 */
package community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.community.CommunityManager;
import com.belsaren.quanodor.free.community.activity.CommunityReplyListActivity;
import com.belsaren.quanodor.free.community.activity.CommunityReplyListLauncher;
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

/** The replies under a comment, as the comment screens open them; writing and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class CommunityReplyListTest {

    private StandInServer server;
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new java.util.ArrayList<>();

    /** Screens are closed after the test, so their event-bus listeners don't outlive it. */
    private <T extends Activity> org.robolectric.android.controller.ActivityController<T> opened(
            org.robolectric.android.controller.ActivityController<T> screen) {
        // Records the controller for stop and returns it unchanged, so callers can chain setup and
        // get.
        screens.add(screen);
        return screen;
    }

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        // The app's start gives the helpers and the community (SquareModuleInit) the context.
        com.fennomex.camera.lite.AppHelper.init(RuntimeEnvironment.getApplication());
        CommunityManager.INSTANCE.setContext(RuntimeEnvironment.getApplication());
        // c1 is the top comment on r1; c2 points at it through commentId, and the tests expect it
        // listed under c1.
        server.add("comments", new JSONObject().put("id", "c1").put("resourceId", "r1").put("status", 1)
                .put("content", "Nice shot").put("user", user("u2", "Bob")));
        server.add("comments", new JSONObject().put("id", "c2").put("commentId", "c1").put("status", 1)
                .put("content", "Thanks!").put("user", user("u1", "Ann")));
    }

    @After
    public void stop() {
        // Screens are torn down before the server stops.
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) screen.pause().stop().destroy();
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        AccountUtils.setAccountForTest(null);
        Glide.tearDown();
    }

    private static JSONObject user(String id, String name) throws Exception {
        return new JSONObject().put("id", id).put("nm", name);
    }

    private CommunityReplyListActivity open() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The comment is built from the server's stored c1, so the screen's header shows its text,
        // Nice shot.
        CommunityComment comment = new CommunityComment(server.find("comments", "id", "c1"));
        CommunityContent post = new CommunityContent();
        post.setResourceId("r1");
        // The post carries only resource id r1.
        CommunityReplyListLauncher.launch(caller, comment, "detail_page", post);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return opened(Robolectric.buildActivity(CommunityReplyListActivity.class, intent).setup()).get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Same polling as the publish tests but with 10 ms sleeps: at most 300 rounds, about 3 s,
        // then it returns without failing.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_comment_content)).getText().toString();
    }

    @Test
    public void repliesOfTheCommentShowUnderIt() throws Exception {
        CommunityReplyListActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.rv_reply_list);
        // More than one row means the reply has loaded, since the footer alone counts one.
        await(() -> list.getAdapter().getItemCount() > 1);

        assertEquals("Nice shot", ((TextView) screen.findViewById(R.id.tv_comment_content_main)).getText().toString());
        // One reply plus the load-more footer.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Thanks!", rowText(list, 0));
    }

    @Test
    public void aSignedInUserRepliesAndDeletesTheirReply() throws Exception {
        // Signed in as u1 with a stored user record, so the server can fill in Ann as author.
        AccountUtils.setAccountForTest(new AccountInfo("u1"));
        server.add("users", user("u1", "Ann"));
        CommunityReplyListActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.rv_reply_list);
        await(() -> list.getAdapter().getItemCount() > 1);

        screen.findViewById(R.id.tv_input_tip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The input dialog is found by its tag once idling has let its transaction commit.
        DialogFragment input = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("inputComment");
        ((EditText) input.getDialog().findViewById(R.id.edit_comment)).setText("Me too");
        input.getDialog().findViewById(R.id.tv_send).performClick();
        // The send runs in the background, so the server is polled until it stores the text.
        await(() -> server.find("comments", "content", "Me too") != null);
        JSONObject sent = server.find("comments", "content", "Me too");
        assertNotNull(sent);
        // commentId c1 shows the reply was attached to the comment.
        assertEquals("c1", sent.getString("commentId"));
        // The new row goes at position 1, after Thanks! and ahead of the footer.
        assertEquals("Me too", rowText(list, 1));
        // The row takes the server's id with the answer (the author shows then).
        await(() -> "Ann".equals(((TextView) row(list, 1).findViewById(R.id.tv_user_name)).getText().toString()));

        // A long press on one's own reply just written offers to delete it; Delete removes it on the server and its row.
        row(list, 1).findViewById(R.id.tv_comment_content).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // deleteComment is the tag of the dialog the long press opens.
        DialogFragment delete = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("deleteComment");
        delete.getDialog().findViewById(R.id.tv_delete).performClick();
        // Waits for both: the reply gone on the server and the list back to one reply plus the
        // footer.
        await(() -> server.find("comments", "content", "Me too") == null && list.getAdapter().getItemCount() == 2);
        assertNull(server.find("comments", "content", "Me too"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Thanks!", rowText(list, 0));
    }

    /** A reply shown at once takes its author when the server answers, without scrolling the list. */
    @Test
    public void aSentReplyShowsItsAuthorWhenTheServerAnswers() throws Exception {
        AccountUtils.setAccountForTest(new AccountInfo("u1"));
        server.add("users", user("u1", "Ann"));
        CommunityReplyListActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.rv_reply_list);
        await(() -> list.getAdapter().getItemCount() > 1);
        screen.findViewById(R.id.tv_input_tip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment input = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("inputComment");
        ((EditText) input.getDialog().findViewById(R.id.edit_comment)).setText("Me too");
        // The server answers only after the list has drawn the new row.
        synchronized (server) {
            // The send and the wait for the new row both run while the lock is held; the block has
            // to end before waiting for the author, since the server's answer comes after it.
            input.getDialog().findViewById(R.id.tv_send).performClick();
            await(() -> list.getAdapter().getItemCount() == 3);
            assertEquals("Me too", rowText(list, 1));
        }
        await(() -> "Ann".equals(((TextView) row(list, 1).findViewById(R.id.tv_user_name)).getText().toString()));
        assertEquals("Ann", ((TextView) row(list, 1).findViewById(R.id.tv_user_name)).getText().toString());
    }

    /** A reply that can't be sent (no network) is taken off again. */
    @Test
    public void aReplyThatFailsToSendIsTakenOff() throws Exception {
        AccountUtils.setAccountForTest(new AccountInfo("u1"));
        CommunityReplyListActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.rv_reply_list);
        await(() -> list.getAdapter().getItemCount() > 1);
        // Switched after the list has loaded, so only the send goes to port 1, where the test
        // expects no answer.
        System.setProperty(ApiConfig.PROPERTY, "http://127.0.0.1:1/");
        screen.findViewById(R.id.tv_input_tip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment input = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("inputComment");
        ((EditText) input.getDialog().findViewById(R.id.edit_comment)).setText("Me too");
        input.getDialog().findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row added for the send goes away, leaving Thanks! and the footer.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Thanks!", rowText(list, 0));
    }
}
