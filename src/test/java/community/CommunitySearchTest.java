/*
 * Drives the community search under Robolectric. Each test routes the search deep link to
 * MainActivity, takes the fragment tagged community_search and checks its screens against the
 * records seeded into the StandInServer. start() seeds one hot word, two users and one post, and
 * points ApiConfig.PROPERTY at the server. stop() resets the tap guard's static field, stops the
 * server and tears Glide down, so no test inherits another's state. Server answers arrive after
 * setup returns, so the tests poll with await(), which idles the main looper between short sleeps.
 * row() forces a layout so that RecyclerView rows exist to be read or clicked.
 */
package community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.activity.MainActivity;
import com.belsaren.quanodor.free.community.activity.CommunityDetailActivity;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import defPackage.DeepLinkRouterActivity;
import quanodor.AccountInfo;
import quanodor.AccountUtils;
import quanodor.ApiConfig;
import quanodor.CommunitySearchFragment;
import quanodor.SearchHistory;
import standin.server.StandInServer;

/**
 * The main page's "search" link shows the community search: the server's hot words; a
 * hot word searches posts and users and is kept in the history; a blank box searches nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunitySearchTest {

    /**
     * A new server for each test; it holds the records the screens read and the likes they write,
     * which the tests read back through find().
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // Its url() goes into ApiConfig.PROPERTY on the next line, and that must happen before any
        // screen is built for the screens' requests to reach this server.
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        // The one hot word: the home page's trend list must show it as its first row, and clicking
        // it runs the search.
        server.add("hotwords", new JSONObject().put("type", 1).put("word", "sun"));
        // Of the two users, only u2 is expected among the results for "sun"; u3 must not match.
        server.add("users", new JSONObject().put("id", "u2").put("nm", "Sunny"));
        server.add("users", new JSONObject().put("id", "u3").put("nm", "Cid"));
        // Post r1 by u2: its description is what the result row's tv_desc must show, and r1 is the
        // id the post page must receive.
        server.add("contents", new JSONObject().put("resourceId", "r1").put("contentType", 6)
                .put("description", "Sunset at the pier").put("aut", new JSONObject().put("id", "u2").put("nm", "Sunny")));
    }

    @After
    public void stop() throws Exception {
        // The tap guard keeps the last tap in a static field, on a test clock that restarts with each test.
        java.lang.reflect.Field lastTap = com.fennomex.camera.lite.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, -1L);
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        // Glide keeps a process-wide instance; tearing it down keeps one test's image loads and
        // caches out of the next test.
        Glide.tearDown();
    }

    /**
     * Runs up to 300 rounds, each idling the main looper and sleeping 20 ms, so it waits about six
     * seconds at most. It never fails on timeout; it just returns, and the assertions that follow
     * report the failure. The final idle runs any callbacks posted after the condition turned
     * true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays the list out at 1080 by 1920 so its visible view holders are bound, then
     * returns the row view at that adapter position, or null when no holder exists for it (for
     * example, a position past the end).
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Gives -1 while the list is not in the page yet, so a wait condition such as count(...) == 2
     * stays false instead of throwing.
     */
    private static int count(View page, int list) {
        RecyclerView found = page.findViewById(list);
        return found == null ? -1 : found.getAdapter().getItemCount();
    }

    /**
     * A null row yields an empty string, so a missing row shows up as a failed assertEquals and
     * not as a NullPointerException.
     */
    private static String text(View root, int id) {
        return root == null ? "" : ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds the router activity with the search deep link and returns the Intent it starts, after
     * checking that it targets MainActivity. Tests build MainActivity from this Intent, and the
     * search fragment is then present once setup and an idle have run.
     */
    private static Intent searchLink() {
        Activity router = Robolectric.buildActivity(DeepLinkRouterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("xapplink://com.ptu.photoeditor/search"))).setup().get();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The search's back arrow, and the phone's Back while the search shows, close it and leave the main page showing. */
    @Test
    public void theArrowAndBackCloseTheSearch() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, searchLink()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = main.get().getSupportFragmentManager();
        // The back arrow alone must remove the fragment: after one idle, the tag community_search
        // is no longer found.
        fragments.findFragmentByTag("community_search").getView().findViewById(R.id.iv_search_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragments.findFragmentByTag("community_search"));

        // Delivers a second search link to the same running activity as a new Intent, with pause
        // and resume around it, and the search must open again.
        main.newIntent(searchLink()).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragments.findFragmentByTag("community_search"));
        // Back must close only the fragment. The activity keeps running, and no toast is shown.
        main.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragments.findFragmentByTag("community_search"));
        assertFalse(main.get().isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchLinkShowsHotWordsAndAHotWordFindsPostsAndUsers() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, searchLink()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CommunitySearchFragment search = (CommunitySearchFragment) main.getSupportFragmentManager().findFragmentByTag("community_search");
        View page = search.getView();

        RecyclerView home = page.findViewById(R.id.rv_search_home);
        // The home list holds a single row, and that row carries the nested trend list. The test
        // waits for it because the hot words come from the server.
        await(() -> home.getAdapter().getItemCount() == 1);
        RecyclerView trends = row(home, 0).findViewById(R.id.recycler_trend);
        View hotWord = row(trends, 0);
        assertEquals("sun", text(hotWord, R.id.tv_trend_word));

        // A blank box searches nothing and keeps no history.
        ((EditText) page.findViewById(R.id.et_search)).setText("  ");
        page.findViewById(R.id.tv_search).performClick();
        // The home list staying visible shows that the blank query never swapped in the results
        // pane.
        assertEquals(View.VISIBLE, home.getVisibility());
        assertTrue(SearchHistory.INSTANCE.getKeywords().isEmpty());

        // One click on the hot word stores it as the only history entry and shows fl_search_result
        // in place of the home list.
        hotWord.performClick();
        assertEquals(Collections.singletonList("sun"), SearchHistory.INSTANCE.getKeywords());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_search_result).getVisibility());
        // One user and one post match, each list (on its page of the results) with its footer.
        await(() -> count(page, R.id.recycler_user) == 2 && count(page, R.id.recycler_post) == 2);
        RecyclerView users = page.findViewById(R.id.recycler_user);
        RecyclerView posts = page.findViewById(R.id.recycler_post);
        // Row 0 of each list is the one match; row 1 is the footer counted in the wait above.
        assertEquals("Sunny", text(row(users, 0), R.id.tv_user_name));
        assertEquals("Sunset at the pier", text(row(posts, 0), R.id.tv_desc));

        // Tapping the post row opens CommunityDetailActivity, with the post's resource id under
        // extra_id.
        row(posts, 0).performClick();
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(CommunityDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("r1", post.getStringExtra("extra_id"));
    }

    /**
     * Reads the record the server holds for the post. A like is expected to set isLike to 1, and
     * optInt gives 0 when the field is absent, so a post that was never liked reads false.
     */
    private boolean liked(String resourceId) {
        return server.find("contents", "resourceId", resourceId).optInt("isLike") == 1;
    }

    /** A signed-in user likes two found posts, one right after the other: both likes reach the server. */
    @Test
    public void twoPostsLikedOneAfterTheOtherAreBothLiked() throws Exception {
        // A second matching post, r2, so the results hold two posts plus the footer: the three
        // rows awaited below.
        server.add("contents", new JSONObject().put("resourceId", "r2").put("contentType", 6)
                .put("description", "Sunrise over the bay").put("aut", new JSONObject().put("id", "u3").put("nm", "Cid")));
        // Likes are sent as the signed-in user u1; the finally block signs out again and clears
        // the cached id.
        AccountUtils.setAccountForTest(new AccountInfo("u1"));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, searchLink()).setup();
        try {
            MainActivity main = screen.get();
            shadowOf(Looper.getMainLooper()).idle();
            View page = main.getSupportFragmentManager().findFragmentByTag("community_search").getView();
            ((EditText) page.findViewById(R.id.et_search)).setText("sun");
            page.findViewById(R.id.tv_search).performClick();
            await(() -> count(page, R.id.recycler_post) == 3);
            RecyclerView posts = page.findViewById(R.id.recycler_post);
            // The two like clicks go out back to back, before either answer can arrive, and both
            // posts must still end up liked on the server.
            row(posts, 0).findViewById(R.id.iv_recommend_feed_like).performClick();
            row(posts, 1).findViewById(R.id.iv_recommend_feed_like).performClick();
            // Up to 100 rounds, each advancing the main looper's clock by 100 ms so delayed posts
            // run, then sleeping 20 ms to let the server answer.
            for (int i = 0; i < 100 && !(liked("r1") && liked("r2")); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertTrue(liked("r1"));
            assertTrue(liked("r2"));
            // Each answered like is then told to the screens on the main thread.
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            // The finally block runs even when an assertion fails, so the screen, the account, the
            // cached user id and the saved history never carry over to the next test.
            screen.pause().stop().destroy();
            AccountUtils.setAccountForTest(null);
            // The signed-in user's id is cached in a static field, and the search it ran is kept in the history.
            java.lang.reflect.Field supaNo = com.fennomex.camera.account.AccountManager2.class.getDeclaredField("cachedSupaNo");
            supaNo.setAccessible(true);
            supaNo.set(null, null);
            SearchHistory.INSTANCE.saveKeywords(Collections.emptyList());
        }
    }
}
