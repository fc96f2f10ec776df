/*
 * Checks that answering a reply in a post's comment list sends a new comment tied to that reply's
 * thread and author. The test server is seeded with comment c1 on resource r1 and its reply c2,
 * and a user is signed in. The screen is opened through CommunityCommentListLauncher, and the
 * intent it starts is then built by Robolectric. After the list loads and is laid out, tapping the
 * reply opens the input dialog, the typed text is sent, and the comment the server stored is
 * inspected.
 */
package community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.community.CommunityManager;
import com.belsaren.quanodor.free.community.activity.CommunityCommentListActivity;
import com.belsaren.quanodor.free.community.activity.CommunityCommentListLauncher;
import com.belsaren.quanodor.free.community.bean.CommunityContent;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import quanodor.AccountInfo;
import quanodor.AccountUtils;
import quanodor.ApiConfig;
import standin.server.StandInServer;

/** A tap on a reply in a post's comments answers that reply; the request names its author by nickname. */
@RunWith(RobolectricTestRunner.class)
public class ReplyToReplyTest {
    private StandInServer server;
    private ActivityController<CommunityCommentListActivity> screen;

    @After
    public void stop() {
        if (screen != null) screen.pause().stop().destroy();
        server.stop();
        // System properties and the test account outlive a single test, so both are reset here to
        // keep later tests off this stopped server and user.
        System.clearProperty(ApiConfig.PROPERTY);
        AccountUtils.setAccountForTest(null);
        Glide.tearDown();
    }

    /**
     * Polls up to 300 times, running queued main-looper work and sleeping 10 ms between checks, so
     * about 3 s in all. It never fails by itself, so callers check the outcome afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answeringAReplySendsItsAuthorsNickname() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        com.fennomex.camera.lite.AppHelper.init(RuntimeEnvironment.getApplication());
        CommunityManager.INSTANCE.setContext(RuntimeEnvironment.getApplication());
        server.add("comments", new JSONObject().put("id", "c1").put("resourceId", "r1").put("status", 1)
                .put("replyCount", 1).put("content", "Nice shot").put("user", new JSONObject().put("id", "u2").put("nm", "Bob")));
        // c2 is the reply: its commentId points at c1, and its author is user u1, nickname Ann.
        server.add("comments", new JSONObject().put("id", "c2").put("commentId", "c1").put("status", 1)
                .put("content", "Thanks!").put("user", new JSONObject().put("id", "u1").put("nm", "Ann")));
        // The sender is u3, distinct from both authors, so neither author's id can be confused
        // with the sender's.
        AccountUtils.setAccountForTest(new AccountInfo("u3"));

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityContent post = new CommunityContent();
        post.setResourceId("r1");
        CommunityCommentListLauncher.launch(caller, post, 2, "feed");
        // Robolectric only records the launcher's intent, so the test fetches it here and uses it
        // to build the real screen.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        screen = Robolectric.buildActivity(CommunityCommentListActivity.class, intent).setup();
        RecyclerView list = screen.get().findViewById(R.id.rv_comment_list);
        // More than one row means both the comment and its reply have arrived from the server.
        await(() -> list.getAdapter().getItemCount() > 1);
        // Without a measure and layout the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition returns null. A measure spec of 0 is UNSPECIFIED.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        // Row 1 is the reply under the comment: tapping its text answers it.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_comment_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment input = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("inputComment");
        ((EditText) input.getDialog().findViewById(R.id.edit_comment)).setText("Welcome");
        input.getDialog().findViewById(R.id.tv_send).performClick();
        // Sending is asynchronous, so the test waits until the server holds a comment whose
        // content is Welcome.
        await(() -> server.find("comments", "content", "Welcome") != null);

        JSONObject sent = server.find("comments", "content", "Welcome");
        // The new comment hangs under the top comment c1 and points at the answered reply c2.
        assertEquals("c1", sent.getString("commentId"));
        assertEquals("c2", sent.getString("originReplyId"));
        // originUserId carries the author's nickname, Ann, not the user id u1.
        assertEquals("Ann", sent.getString("originUserId"));
    }
}
