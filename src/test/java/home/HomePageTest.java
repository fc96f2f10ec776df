/*
 * Walks from the splash screen to MainActivity and its template feed, which is served by a
 * StandInServer whose "feed" list each test fills. The tests then check template card taps, the
 * "+" ArcMenu, tab touch targets, and load-more paging. setUp starts the server and points
 * ApiConfig.PROPERTY at it; tearDown stops it, clears the property, resets the last-tap time and
 * tears Glide down. The feed loads asynchronously, so tests poll: idle() sleeps 20 ms and drains
 * the main looper, repeated up to 200 times until the awaited items or state appear. The helpers
 * at the end find views by type or label and collect template ids from the adapter.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.activity.HomeTab;
import com.belsaren.quanodor.free.activity.MainActivity;
import com.belsaren.quanodor.free.activity.SplashHulkActivity;
import com.belsaren.quanodor.free.view.ArcMenu;
import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.statistics.StatisticsImpl;
import com.fennomex.camera.lite.store.StoreConfig;
import com.fennomex.camera.lite.utils.RequestInfoUtils;
import com.ptu.photoeditor.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import quanodor.ApiConfig;
import quanodor.FeedAdapter;
import quanodor.FeedBean;
import quanodor.StickerInfo;
import standin.server.StandInServer;

/** From the launcher to the home tab's template feed (the server's templates), and its "+" menu. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * A fresh server for each test, so feed items added in one test never appear in another.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        StoreConfig.getConfig(RuntimeEnvironment.getApplication())
                .setListener(RequestInfoUtils::putClientInfo).setStatistics(new StatisticsImpl());
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
    }

    @After
    public void tearDown() throws Exception {
        // Resets the last-tap time kept through LatestTemplatesTest, so a tap made here does not
        // carry into the next test.
        LatestTemplatesTest.forgetLastTap();
        Glide.tearDown();
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
    }

    /**
     * The sleep lets background loads finish before the looper runs their posted results.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherLeadsToServerTemplatesAndPlusMenuOpensCutoutAlbum() throws Exception {
        // Both templates share the classify with id 4, which later becomes the detail page's
        // extra_id.
        JSONObject classify = new JSONObject().put("id", 4).put("name", "Party");
        server.add("feed", new JSONObject().put("dt", 3).put("id", "t1").put("name", "Balloons").put("classify", classify)
                .put("width", 300).put("height", 400));
        server.add("feed", new JSONObject().put("dt", 3).put("id", "t2").put("name", "Cake").put("classify", classify));

        Activity splash = Robolectric.buildActivity(SplashHulkActivity.class).setup().get();
        // Confirming on the splash screen starts the next activity; that recorded intent is then
        // used to build MainActivity.
        splash.findViewById(R.id.tvConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(HomeTab.HOME, main.getCurrentTab());

        RecyclerView feed = main.findViewById(R.id.rv_template_feed);
        assertNotNull(feed);
        FeedAdapter adapter = (FeedAdapter) feed.getAdapter();
        StringBuilder ids = new StringBuilder();
        // Polls until at least one StickerInfo item is present. Other feed item types are skipped,
        // so the ids read "t1 t2 " in the server's order.
        for (int i = 0; i < 200 && ids.length() == 0; i++) {
            idle();
            for (int p = 0; p < adapter.getItemCount(); p++) {
                FeedBean bean = adapter.getItem(p);
                if (bean != null && bean.getData() instanceof StickerInfo) {
                    ids.append(((StickerInfo) bean.getData()).getId()).append(' ');
                }
            }
        }
        assertEquals("t1 t2 ", ids.toString());

        // A tap on a template card opens its detail page (the template_detail link) on that template.
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Without a measure and layout there are no view holders, and
        // findViewHolderForAdapterPosition would return null.
        feed.layout(0, 0, 1080, 1920);
        for (int p = 0; p < adapter.getItemCount(); p++) {
            FeedBean bean = adapter.getItem(p);
            if (bean != null && bean.getData() instanceof StickerInfo) {
                // The first template card is t1, so the detail page should open on it.
                feed.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.iv_template_thumb).performClick();
                break;
            }
        }
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("defPackage.TemplateDetailActivity", detail.getComponent().getClassName());
        // extra_id is the classify id as the string "4"; "selected" names the tapped template.
        assertEquals("4", detail.getStringExtra("extra_id"));
        assertEquals("t1", detail.getStringExtra("selected"));

        // The "+" menu is looked for only among the content view's direct children.
        ArcMenu plus = findArcMenu((ViewGroup) main.findViewById(android.R.id.content));
        assertNotNull(plus);
        plus.performClick();
        assertTrue(plus.isOpen());
        View cutout = findButtonLabelled((ViewGroup) main.findViewById(android.R.id.content),
                main.getString(R.string.ai_cutout));
        cutout.performClick();
        // The 400 ms covers the menu's delayed action before the album activity is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals("defPackage.SelectPhotoActivity", album.getComponent().getClassName());
        assertEquals(21, album.getIntExtra("EDIT_MODE", -1));
    }

    /** The "+" (on the content's bottom right) leaves every tab's label clear: a tap on "Me" opens the Me tab. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void plusLeavesTabLabelsClear() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashHulkActivity.class).setup().get();
        splash.findViewById(R.id.tvConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().visible().get();
        idle();
        // The "+" menu's on-screen rectangle must not overlap any of the four tab views.
        Rect plus = bounds(findArcMenu((ViewGroup) main.findViewById(android.R.id.content)));
        for (int id : new int[] {R.id.tab_home, R.id.tab_feeds, R.id.tab_subscribe, R.id.tab_profile}) {
            assertFalse(Rect.intersects(plus, bounds(main.findViewById(id))));
        }
        Rect me = bounds(main.findViewById(R.id.tab_profile));
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The down and up events go through the activity at the centre of the Me tab. If
            // something covered that point, it would take the touch and the tab would not change.
            main.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, me.exactCenterX(), me.exactCenterY(), 0));
        }
        idle();
        assertEquals(HomeTab.PROFILE, main.getCurrentTab());
    }

    /**
     * The screen rectangle is the view's on-screen position plus its current width and height.
     */
    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The feed's load-more pages through the server's templates to "No more", each template once. */
    @Test
    public void loadMoreReachesNoMoreWithEachTemplateOnce() throws Exception {
        // The cloud's feed page size (u_feed.prop), two a page.
        java.io.File config = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "config/u_feed.prop");
        config.getParentFile().mkdirs();
        // A page size of 2 with four templates gives two full pages before the feed reaches its
        // end.
        java.nio.file.Files.write(config.toPath(), "f_p_s=2\n".getBytes());
        JSONObject classify = new JSONObject().put("id", 4).put("name", "Party");
        for (String id : new String[]{"t1", "t2", "t3", "t4"}) {
            server.add("feed", new JSONObject().put("dt", 3).put("id", id).put("classify", classify));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.rv_template_feed);
        FeedAdapter adapter = (FeedAdapter) feed.getAdapter();
        // Waits for the first page before any swipe.
        for (int i = 0; i < 200 && templates(adapter).isEmpty(); i++) idle();
        // Each round lays the list out 8000 px tall so its end is on screen, then nudges and stops
        // a scroll. It then waits while the adapter reports LOADING.
        for (int swipe = 0; swipe < 3; swipe++) {
            // A swipe that settles at the end of the list.
            feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            feed.layout(0, 0, 1080, 8000);
            feed.smoothScrollBy(0, 1);
            feed.stopScroll();
            for (int i = 0; i < 200 && adapter.getState() == com.fennomex.camera.base.LoadState.LOADING; i++) idle();
        }
        // Exactly four ids, in order: a repeated page would add duplicates and fail this check.
        assertEquals("t1 t2 t3 t4 ", templates(adapter));
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 8000);
        // The last adapter position is the footer, which should now show the "no more" text.
        View footer = feed.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView;
        assertEquals(main.getString(R.string.store_no_more),
                ((android.widget.TextView) footer.findViewById(R.id.tv_message)).getText().toString());
    }

    /**
     * Returns the ids of the StickerInfo items in adapter order, each followed by a space; other
     * item types are skipped.
     */
    private static String templates(FeedAdapter adapter) {
        StringBuilder ids = new StringBuilder();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            FeedBean bean = adapter.getItem(p);
            if (bean != null && bean.getData() instanceof StickerInfo) ids.append(((StickerInfo) bean.getData()).getId()).append(' ');
        }
        return ids.toString();
    }

    /**
     * Searches only direct children and returns null when none is an ArcMenu.
     */
    private static ArcMenu findArcMenu(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ArcMenu) return (ArcMenu) group.getChildAt(i);
        }
        return null;
    }

    /** The menu item whose label reads the text (each item is a FloatingButton on the content view). */
    private static View findButtonLabelled(ViewGroup content, String text) {
        // Only FloatingButton children are considered; if none carries the label, the test fails
        // with an AssertionError.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof com.belsaren.quanodor.free.view.FloatingButton && hasText(child, text)) return child;
        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Searches the view tree depth-first; contentEquals compares the label with the TextView's
     * text character by character.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof android.widget.TextView) return text.contentEquals(((android.widget.TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
