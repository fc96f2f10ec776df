/*
 * Robolectric tests of the main page's Latest tab against a StandInServer seeded per test. One
 * test adds a category and one template, opens the tab, lays out the category list, taps the first
 * card's thumbnail and checks both the detail page that starts and the analytics event. The other
 * leaves the server empty and waits for the error event. Helpers find the category list in the
 * view tree, read the analytics log, poll the looper and reset the static tap time; HomeServerTest
 * calls the reset as well.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.activity.MainActivity;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import quanodor.ApiConfig;
import quanodor.HomeCategoryAdapter;
import quanodor.TemplateCategoryViewHolder;
import standin.server.StandInServer;

/** The Latest tab: the server's template categories; a card tap opens the template detail, logged as the first commit logs it. */
@RunWith(RobolectricTestRunner.class)
public class LatestTemplatesTest {
    /**
     * A fresh server per test, started in setUp with port 0 and stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
    }

    @After
    public void tearDown() throws Exception {
        forgetLastTap();
        Glide.tearDown();
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
    }

    /** The tap guard's last tap is static, and each test's clock starts again. */
    static void forgetLastTap() throws Exception {
        // ClickUtils keeps the last tap in a private static long, so it is reached by reflection.
        java.lang.reflect.Field lastTap = com.fennomex.camera.lite.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        // The target is null because the field is static; -1 replaces whatever time an earlier
        // test or setup click left there.
        lastTap.setLong(null, -1L);
    }

    /**
     * Up to 200 rounds of a 20 ms sleep and a main-looper drain, about 4 s in all; returns without
     * failing when time runs out.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The analytics client's last event of that name (the stand-in keeps each as "Camera id Bundle[...]"). */
    private static String lastEvent(String name) {
        // Walks every event and keeps the last match, so null means the event was never logged.
        String found = null;
        for (String line : org.alex.analytics.a.events()) {
            // Requiring "," or "}" after the name stops a longer name with the same prefix from
            // matching, so "template_card" does not match a "template_card_x" event.
            if (line.contains("name_s=" + name + ",") || line.contains("name_s=" + name + "}")) found = line;
        }
        return found;
    }

    /** The Latest tab's list of categories (the one showing HomeCategoryAdapter). */
    private static RecyclerView categoryList(View view) {
        // A depth-first search that returns the first RecyclerView whose adapter is a
        // HomeCategoryAdapter, or null when none is attached yet.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof HomeCategoryAdapter) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = categoryList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private MainActivity openLatestTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The idle lets the work the tab click posts to the main looper run before the activity is
        // handed back.
        main.findViewById(R.id.tv_template_tab_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void aTemplateCardOpensItsDetailAndIsLoggedAsAView() throws Exception {
        server.add("template_classify", new JSONObject().put("classifyId", 7).put("classifyName", "Party"));
        server.add("templates", new JSONObject().put("id", "t9").put("classifyId", 7).put("name", "Cake"));
        MainActivity main = openLatestTab();
        RecyclerView list = categoryList(main.getWindow().getDecorView());
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        // Without a measure and layout the list holds no view holders, and
        // findViewHolderForAdapterPosition(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Row 0 is the seeded category 7; its nested list holds the cards, and its first child is
        // the card for t9.
        RecyclerView cards = ((TemplateCategoryViewHolder) list.findViewHolderForAdapterPosition(0)).getRecyclerView();
        // Reset right before the tap, after setup and the tab click, so the guard has no recent
        // tap from this test.
        forgetLastTap();
        cards.getChildAt(0).findViewById(R.id.iv_template_thumb).performClick();

        Intent detail = shadowOf(main).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals("defPackage.TemplateDetailActivity", detail.getComponent().getClassName());
        String logged = lastEvent("template_card");
        // The event must carry the fixed prefix, the tapped template t9, the home page as its
        // container and the category id 7 seeded above.
        assertTrue(logged, logged.startsWith("Camera 84036981 ") && logged.contains("content_id_s=t9")
                && logged.contains("container_s=home_page") && logged.contains("category_id_s=7"));
    }

    @Test
    public void anEmptyServerShowsNothingAndLogsNoData() throws Exception {
        openLatestTab();
        // With no records on the server, the tab logs get_template_error; lastEvent stays null
        // until it does.
        waitFor(() -> lastEvent("get_template_error") != null);
        String logged = lastEvent("get_template_error");
        assertTrue(logged, logged.contains("category_s=noData"));
        assertFalse(logged, logged.contains("from_source_s"));
    }
}
