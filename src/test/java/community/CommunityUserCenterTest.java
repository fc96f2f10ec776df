/*
 * Checks CommunityUserCenterActivity, reached the way the app reaches it.
 * CommunityUserCenterLauncher starts it from a plain caller activity, and the test builds the
 * screen from the Intent that the launch started. start() seeds the StandInServer with user u2, a
 * follow record and two posts by u2, and points ApiConfig at the server; a test may add its own
 * records on top. The list rv_user_content fills after setup, so each test polls its item count
 * while idling the main looper. It then lays the list out 5000 pixels tall and reads rows by
 * adapter position. stop() destroys any screen and clears the server, property, account and Glide.
 */
package community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.community.CommunityManager;
import com.belsaren.quanodor.free.community.activity.CommunityDetailActivity;
import com.belsaren.quanodor.free.community.activity.CommunityUserCenterActivity;
import com.belsaren.quanodor.free.community.activity.CommunityUserCenterLauncher;
import com.belsaren.quanodor.free.community.bean.CommunityContent;
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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

/** A user's page shows the profile and the user's posts; a post opens the post page. */
@RunWith(RobolectricTestRunner.class)
public class CommunityUserCenterTest {

    private StandInServer server;
    /**
     * Kept in a field so stop() can destroy the screen even when a test fails partway; it stays
     * null if no screen was built.
     */
    private ActivityController<CommunityUserCenterActivity> screen;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        // The helper and CommunityManager get the application context before any screen is built.
        com.fennomex.camera.lite.AppHelper.init(RuntimeEnvironment.getApplication());
        CommunityManager.INSTANCE.setContext(RuntimeEnvironment.getApplication());
        server.add("users", new JSONObject().put("id", "u2").put("nm", "Bob"));
        // One follow of u2; the profile's followers count must read 1 from it.
        server.add("follows", new JSONObject().put("supaNo", "u2"));
        // Posts r1 and r2 by u2, added in that order; the first test expects r2 at list position
        // 2.
        for (String id : new String[]{"r1", "r2"}) {
            server.add("contents", new JSONObject().put("resourceId", id).put("contentType", 1)
                    .put("aut", new JSONObject().put("id", "u2").put("nm", "Bob")));
        }
    }

    @After
    public void stop() {
        // Guarded because a test can fail before it builds the screen.
        if (screen != null) screen.pause().stop().destroy();
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        AccountUtils.setAccountForTest(null);
        Glide.tearDown();
    }

    @Test
    public void profileAndPostsShowAndAPostOpens() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher only starts an Intent from the caller; the test captures it and builds the
        // real screen from it on the next lines.
        CommunityUserCenterLauncher.launch(caller, new CommunityUserInfo(new JSONObject().put("id", "u2").put("nm", "Bob")));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        screen = Robolectric.buildActivity(CommunityUserCenterActivity.class, intent).setup();
        RecyclerView list = screen.get().findViewById(R.id.rv_user_content);
        // Waits up to 300 rounds of 10 ms for four rows; if they never arrive, the assertion below
        // reports it.
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The profile, the two posts and the load-more footer.
        assertEquals(4, list.getAdapter().getItemCount());
        list.measure(0, 0);
        // A height of 5000 pixels lets every row get a bound holder in one layout, so positions 0
        // to 3 can all be read.
        list.layout(0, 0, 1080, 5000);
        View profile = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bob", ((TextView) profile.findViewById(R.id.tv_user_name)).getText().toString());
        // The followers the server stores (this client follows Bob).
        assertEquals("1", ((TextView) profile.findViewById(R.id.tv_followers_num)).getText().toString());

        // Position 2 is the second post, r2 (0 is the profile and 1 is r1), so the detail Intent
        // must carry r2 in its Parcelable extra_data.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent post = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(CommunityDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("r2", ((CommunityContent) post.getParcelableExtra("extra_data")).getResourceId());
    }

    /**
     * The shared launch path: opens the page for the given user, waits until exactly rows items
     * show, then lays the list out tall so each row has a holder. It returns even if that count
     * was never reached.
     */
    private RecyclerView open(JSONObject user, int rows) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityUserCenterLauncher.launch(caller, new CommunityUserInfo(user));
        screen = Robolectric.buildActivity(CommunityUserCenterActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        RecyclerView list = screen.get().findViewById(R.id.rv_user_content);
        await(() -> list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /**
     * Same polling as elsewhere, with 10 ms sleeps: at most 300 rounds, then one last idle for
     * callbacks posted after the condition held.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One's own page (asked for without a user id) shows one's posts; Delete on one's post removes it and the header counts 1. */
    @Test
    public void myOwnPageShowsMyPostsAndDeletesOne() throws Exception {
        // Signed in as u1, whose own page this is. Posts m1 and m2 are added alongside u2's r1 and
        // r2, and only m1 and m2 may appear on this page.
        AccountUtils.setAccountForTest(new AccountInfo("u1"));
        JSONObject me = new JSONObject().put("id", "u1").put("nm", "Ann");
        server.add("users", me);
        for (String id : new String[]{"m1", "m2"}) {
            server.add("contents", new JSONObject().put("resourceId", id).put("contentType", 1).put("aut", me));
        }
        RecyclerView list = open(me, 4);
        // The profile, my two posts and the load-more footer.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Ann", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("2", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_posts_num)).getText().toString());

        // iv_more on position 1, the first own post m1, opens a popup window whose Delete entry
        // removes that post.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_more).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_delete).performClick();
        // The list drops from four rows to three once the delete completes, and the server must no
        // longer hold m1.
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
        assertNull(server.find("contents", "resourceId", "m1"));
        // Laid out again so the header row is rebound and shows the changed post count.
        list.layout(0, 0, 1080, 5000);
        assertEquals("1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_posts_num)).getText().toString());
    }
}
