package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belsaren.quanodor.free.store.database.SolidCategoryBean;
import com.belsaren.quanodor.free.store.database.SolidStoreRepository;
import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.statistics.StatisticsImpl;
import com.fennomex.camera.lite.store.StoreConfig;
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode;
import com.google.android.material.tabs.TabLayout;
import com.ptu.photoeditor.R;

import defPackage.DeepLinkRouterActivity;
import defPackage.LoadPageView;
import defPackage.StoreActivity;
import defPackage.StoreTopicActivity;
import defPackage.UriNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quanodor.ApiConfig;
import quanodor.StoreInit;
import quanodor.TopicAdapter;
import standin.server.StandInServer;

/** The store opened from the home page's store deep link: category tabs, sub-tabs, topics with their materials. */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        // What the app's start gives the store: the app context and StoreInit's store config.
        com.fennomex.camera.lite.AppHelper.init(app);
        StoreInit.init(app);
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    private void classify(int id, String name, int parentId) throws Exception {
        server.add("store_classify", new JSONObject().put("classifyId", id).put("classifyName", name).put("parentId", parentId));
    }

    private void material(String id, int topicId) throws Exception {
        server.add("store_material", new JSONObject().put("materialId", id).put("materialTypeId", 1000000).put("title", id)
                .put("preview", server.url() + "files/" + id + ".png").put("topicId", topicId));
    }

    /**
     * ClickUtils and CutoutEditActivity keep the time of the last allowed tap or launch in a static
     * field, which outlives a test while the clock starts again: forget them, so the taps of each
     * test count.
     */
    static void forgetLastClick() throws ReflectiveOperationException {
        java.lang.reflect.Field field = com.fennomex.camera.lite.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        field.setAccessible(true);
        field.setLong(null, -1L);
        java.lang.reflect.Field launch = defPackage.CutoutEditActivity.class.getDeclaredField("lastClickTime");
        launch.setAccessible(true);
        launch.setLong(null, System.currentTimeMillis() - 2000);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    private static String tabTitle(TabLayout tabs, int i, int textId) {
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(textId)).getText().toString();
    }

    /** The store as the home page opens it: HomeActivity.onNewIntent hands the store link to UriNavigator with itself as the context. */
    private static StoreActivity openStore(String link) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        UriNavigator.openUri(home, "home_page", link);
        return Robolectric.buildActivity(StoreActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void deepLinkOpensTheStoreOnItsCategoryWithTopicsAndMaterials() throws Exception {
        classify(900000, "Stickers", 0);
        classify(4001, "Cute", 900000);
        classify(1000000, "Backgrounds", 0);
        classify(4101, "Plain", 1000000);
        classify(4102, "Dots", 1000000);
        classify(5101, "Blue dots", 4102);
        material("m1", 5101);
        material("m2", 5101);

        StoreActivity activity = openStore("photoeditor://deeplink/store?type=1000000&classify=4102");

        TabLayout tabs = activity.findViewById(R.id.solid_top_indicator);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Stickers", tabTitle(tabs, 0, R.id.tv_title));
        assertEquals("Backgrounds", tabTitle(tabs, 1, R.id.tv_title));
        ViewPager pager = activity.findViewById(R.id.store_view_pager);
        assertEquals(1, pager.getCurrentItem());

        // The link's classify opens the "Dots" sub-tab, whose topic lists its two materials.
        waitFor(() -> {
            for (RecyclerView list : find(activity.getWindow().getDecorView(), RecyclerView.class)) {
                if (list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getParent() instanceof ViewGroup
                        && ((View) list.getParent()).findViewById(R.id.tv_topic_name) != null) return true;
            }
            return false;
        });
        View topicRow = null;
        for (TextView name : find(activity.getWindow().getDecorView(), TextView.class)) {
            if (name.getId() == R.id.tv_topic_name && "Blue dots".contentEquals(name.getText())) topicRow = (View) name.getParent().getParent();
        }
        assertNotNull("topic row shown", topicRow);
        RecyclerView materials = topicRow.findViewById(R.id.recycler_view);
        assertEquals(2, materials.getAdapter().getItemCount());
        // The page's loading view, left visible once loaded, does not hide the content.
        for (LoadPageView loadView : find(activity.getWindow().getDecorView(), LoadPageView.class)) {
            assertTrue(loadView.getVisibility() != View.VISIBLE || loadView.getBackground() == null);
        }
    }

    /** "more" on a topic row opens the topic's page with all its materials. */
    @Test
    public void topicMoreOpensTheTopicPageWithItsMaterials() throws Exception {
        classify(1000000, "Backgrounds", 0);
        classify(4101, "Plain", 1000000);
        classify(5101, "Blue dots", 4101);
        material("m1", 5101);
        material("m2", 5101);
        material("m3", 5101);
        StoreActivity store = openStore("photoeditor://deeplink/store");
        waitFor(() -> store.findViewById(R.id.fl_topic_more_container) != null);
        store.findViewById(R.id.fl_topic_more_container).performClick();

        Intent intent = shadowOf(store).getNextStartedActivity();
        StoreTopicActivity topic = Robolectric.buildActivity(StoreTopicActivity.class, intent).setup().get();
        RecyclerView grid = topic.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    /** The store_topic link (and store?topic=, which HomeActivity turns into it) opens the topic's page: its name and items. */
    @Test
    public void storeTopicLinkOpensTheTopicPage() throws Exception {
        classify(1000000, "Backgrounds", 0);
        classify(4101, "Plain", 1000000);
        classify(5101, "Blue dots", 4101);
        classify(5102, "Red stripes", 4101);
        material("m1", 5101);
        material("m2", 5101);
        material("m3", 5102);
        String[][] topics = {{"5101", "Blue dots", "2"}, {"5102", "Red stripes", "1"}};
        for (String[] t : topics) {
            DeepLinkRouterActivity router = Robolectric.buildActivity(DeepLinkRouterActivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("xapplink://com.ptu.photoeditor/store_topic?type=1000000&classify=4101&topic=" + t[0]))).setup().get();
            Intent intent = shadowOf(router).getNextStartedActivity();
            assertEquals(StoreTopicActivity.class.getName(), intent.getComponent().getClassName());
            StoreTopicActivity topic = Robolectric.buildActivity(StoreTopicActivity.class, intent).setup().get();
            RecyclerView grid = topic.findViewById(R.id.recycler_view);
            waitFor(() -> grid.getAdapter().getItemCount() == Integer.parseInt(t[2]));
            assertEquals(Integer.parseInt(t[2]), grid.getAdapter().getItemCount());
            assertEquals(t[1], find(topic.findViewById(R.id.title_bar), TextView.class).get(0).getText().toString());
        }
    }

    /** A topic stored twice under its sub-tab (the store's category table) still shows its row. */
    @Test
    public void aTopicStoredTwiceStillShowsItsRow() throws Exception {
        classify(1000000, "Backgrounds", 0);
        classify(4103, "Waves", 1000000);
        classify(5103, "Green waves", 4103);
        material("m1", 5103);
        for (int i = 0; i < 2; i++) {
            SolidCategoryBean stored = new SolidCategoryBean();
            stored.setChildId(5103);
            stored.setParentId(4103);
            SolidStoreRepository.INSTANCE.saveCategory(app, stored, false);
        }
        StoreActivity store = openStore("photoeditor://deeplink/store");
        waitFor(() -> store.findViewById(R.id.fl_topic_more_container) != null);
        assertNotNull(store.findViewById(R.id.fl_topic_more_container));
    }

    /**
     * A page of topics that failed to load (no network) when the user scrolled to the list's end is asked
     * for again on the next scroll to the end.
     */
    @Test
    public void aTopicPageThatFailedIsLoadedAgain() throws Exception {
        classify(1000000, "Backgrounds", 0);
        classify(4101, "Plain", 1000000);
        // Eight topics: the second page of seven holds the last one.
        for (int i = 0; i < 8; i++) {
            classify(5200 + i, "T" + i, 4101);
            material("m" + i, 5200 + i);
        }
        // A failed list load shows nothing while topics are shown: the store's network report tells it came back.
        List<String> failures = new ArrayList<>();
        StoreConfig.getConfig(app).setStatistics(new StatisticsImpl() {
            @Override public void logWithDuration(String event, String page, String code, long duration, String status, String message) {
                if ("store_network_monitor".equals(event)) failures.add(code);
            }
        });
        StoreActivity store = openStore("photoeditor://deeplink/store");
        waitFor(() -> topicList(store) != null);
        RecyclerView list = topicList(store);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollToEnd(list);
        String noNetwork = String.valueOf(ResultCode.CODE_NO_NETWORK.getValue());
        waitFor(() -> failures.contains(noNetwork));
        assertTrue("the load at the list's end failed", failures.contains(noNetwork));
        // The first page's seven topics end the list.
        assertTrue(topicNames(list).contains("T6"));
        assertFalse(topicNames(list).contains("T7"));
        shadowOf(cm).setActiveNetworkInfo(online);
        // The user scrolls to the end again (and again, until the failed load's answer has reached the list).
        waitFor(() -> {
            scrollToEnd(list);
            return topicNames(list).contains("T7");
        });
        assertTrue("the eighth topic shows", topicNames(list).contains("T7"));
    }

    /** The sub-tab's topic list, once its first page shows. */
    private static RecyclerView topicList(Activity store) {
        for (RecyclerView list : find(store.getWindow().getDecorView(), RecyclerView.class)) {
            if (list.getAdapter() instanceof TopicAdapter && list.getAdapter().getItemCount() > 1) return list;
        }
        return null;
    }

    /** A scroll down that reaches the list's end asks for the next page; back up first, so the list can move down. */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, -list.getHeight());
        list.scrollBy(0, 100000);
    }

    private static List<String> topicNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (TextView name : find(list, TextView.class)) {
            if (name.getId() == R.id.tv_topic_name) names.add(name.getText().toString());
        }
        return names;
    }
}
