/*
 * Tests the material detail screen as it is reached in the app. The tests open the store through
 * the home page's deep link, tap a material in its three-item grid, and build
 * MaterialDetailActivity from the intent that tap started. A test server is started before each
 * test and seeded with a three-level category chain and three materials. The start hook also
 * initialises the store, and stop clears the account, the API property and Glide. Cards are found
 * by searching a fully laid-out list for MaterialCardView instances. The tests cover the related
 * list, like, use, the locked paid material, the more menu's report entry and the error for an
 * unknown material link.
 */
package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static store.StoreActivityTest.find;
import static store.StoreActivityTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import quanodor.AccountInfo;
import com.ptu.photoeditor.R;

import defPackage.CutoutEditActivity;
import defPackage.DeepLinkRouterActivity;
import defPackage.ExceptionLayout;
import defPackage.MaterialCardView;
import defPackage.MaterialDetailActivity;
import defPackage.MaterialReportActivity;
import defPackage.StoreActivity;
import defPackage.SubscribeActivity;
import defPackage.UriNavigator;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import quanodor.AccountUtils;
import quanodor.ApiConfig;
import quanodor.StoreInit;
import standin.server.StandInServer;

/** A material of the store's grid opens its detail page: the material, its related list, like, use, unlock. */
@RunWith(RobolectricTestRunner.class)
public class MaterialDetailActivityTest {

    /**
     * Some started activities and popups are looked up on the application's shadow rather than an
     * activity's, so the test keeps the application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        StoreActivityTest.forgetLastClick();
        // Port 0 lets the server pick a free port, and its URL is handed to the app through the
        // ApiConfig property.
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        com.fennomex.camera.lite.AppHelper.init(app);
        StoreInit.init(app);
        // A chain of categories: 1000000 "Backgrounds" at the root, 4101 "Plain" under it, and
        // 5101 "Blue dots" under 4101. Every material below uses type 1000000 and topic 5101.
        server.add("store_classify", new JSONObject().put("classifyId", 1000000).put("classifyName", "Backgrounds").put("parentId", 0));
        server.add("store_classify", new JSONObject().put("classifyId", 4101).put("classifyName", "Plain").put("parentId", 1000000));
        server.add("store_classify", new JSONObject().put("classifyId", 5101).put("classifyName", "Blue dots").put("parentId", 4101));
        // The last argument is the price: Sky and Sea are 0, and Gold is 1, which the lock test
        // relies on.
        material(101, "Sky", 0);
        material(102, "Sea", 0);
        material(103, "Gold", 1);
    }

    @After
    public void stop() {
        // Clears the account set by the tests that sign in, so it does not carry over into the
        // next test.
        AccountUtils.setAccountForTest(null);
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    private void material(long id, String title, int price) throws Exception {
        // The preview points at a files path on this same server, so image loads go to it.
        server.add("store_material", new JSONObject().put("materialId", id).put("materialTypeId", 1000000).put("title", title)
                .put("author", "Ann").put("preview", server.url() + "files/" + id + ".png").put("topicId", 5101).put("price", price));
    }

    /** The store as the home page's link opens it, then a tap on the material's picture in its grid. */
    private MaterialDetailActivity openFromStore(String title) throws Exception {
        // The store link asks for type 1000000 and category 4101, which matches all three seeded
        // materials.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        UriNavigator.openUri(home, "home_page", "photoeditor://deeplink/store?type=1000000&classify=4101");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits for a RecyclerView with exactly three items and a bound img_preview. That picks
        // the material grid out of the store's other lists.
        waitFor(() -> find(store.getWindow().getDecorView(), RecyclerView.class).stream()
                .anyMatch(list -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.findViewById(R.id.img_preview) != null));
        RecyclerView grid = find(store.getWindow().getDecorView(), RecyclerView.class).stream()
                .filter(list -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3).findFirst().get();
        // The grid is measured to at most 1920 tall and laid out at its measured height, so its
        // children exist for getChildAt.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        // Assumes the grid keeps the seeded order: Sky is child 0, Sea is child 1, and any other
        // title is child 2, Gold.
        int index = "Sky".equals(title) ? 0 : "Sea".equals(title) ? 1 : 2;
        grid.getChildAt(index).findViewById(R.id.img_preview).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(MaterialDetailActivity.class.getName(), intent.getComponent().getClassName());
        MaterialDetailActivity detail = Robolectric.buildActivity(MaterialDetailActivity.class, intent).setup().get();
        // Three cards means the chosen material plus the two others of its category; the "similar"
        // title is not a card.
        waitFor(() -> cards(detail).size() == 3);
        return detail;
    }

    /**
     * Lays the list out 20000 pixels tall so every card is bound, then collects all
     * MaterialCardView views under it.
     */
    private static java.util.List<MaterialCardView> cards(Activity detail) {
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        return find(list, MaterialCardView.class);
    }

    /**
     * Returns the first card whose title equals the given text, or null if no bound card has it.
     */
    private static MaterialCardView card(Activity detail, String title) {
        for (MaterialCardView card : cards(detail)) {
            if (title.contentEquals(((TextView) card.findViewById(R.id.tv_material_title)).getText())) return card;
        }
        return null;
    }

    @Test
    public void gridMaterialShowsItsDetailWithRelatedLikesAndOpensTheEditor() throws Exception {
        // Only this test signs in "me"; the others run with no account.
        AccountUtils.setAccountForTest(new AccountInfo("me"));
        MaterialDetailActivity detail = openFromStore("Sky");
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // The material first, the "similar" title, then the other materials of its category.
        assertEquals("Sky", ((TextView) cards(detail).get(0).findViewById(R.id.tv_material_title)).getText().toString());
        // The topic row shows the name of topic 5101, "Blue dots", not that of its parent
        // category.
        assertEquals("Blue dots", ((TextView) cards(detail).get(0).findViewById(R.id.tv_material_topic)).getText().toString());
        assertNotNull(card(detail, "Sea"));
        assertEquals(detail.getString(R.string.similar_backgrounds), ((TextView) list.findViewById(R.id.tv_material_text)).getText().toString());

        // A like goes to the server and the count follows.
        card(detail, "Sky").findViewById(R.id.iv_material_like).performClick();
        // The like count only changes after the request, so the test waits for "1" before checking
        // the server's material_likes row for 101.
        waitFor(() -> "1".contentEquals(((TextView) card(detail, "Sky").findViewById(R.id.tv_material_like_count)).getText()));
        assertEquals("1", ((TextView) card(detail, "Sky").findViewById(R.id.tv_material_like_count)).getText().toString());
        assertEquals(1, server.find("material_likes", "material_id", 101).getInt("like"));

        // "Use" opens the cutout editor with the material.
        card(detail, "Sky").findViewById(R.id.btn_material_use).performClick();
        // The editor's intent is recorded on the application's shadow, not the detail activity's,
        // so the wait peeks there without consuming it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(CutoutEditActivity.class.getName(), editor.getComponent().getClassName());
    }

    @Test
    public void paidMaterialStaysLockedWhenTheAdDoesNotFillAndOffersTheSubscription() throws Exception {
        MaterialDetailActivity detail = openFromStore("Gold");
        MaterialCardView gold = card(detail, "Gold");
        // Gold has price 1, so its card shows the lock layer and hides the use button.
        assertEquals(View.VISIBLE, gold.findViewById(R.id.layout_material_locked).getVisibility());
        assertEquals(View.GONE, gold.findViewById(R.id.btn_material_use).getVisibility());

        gold.findViewById(R.id.btn_material_unlock_ad).performClick();
        // No ad fills here, so the unlock attempt ends in the "please try again later" toast and
        // the card stays locked.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(detail.getString(R.string.please_try_again_later), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, card(detail, "Gold").findViewById(R.id.layout_material_locked).getVisibility());

        card(detail, "Gold").findViewById(R.id.btn_material_subscribe).performClick();
        assertEquals(SubscribeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreMenuReportsAndAnUnknownMaterialsLinkShowsTheError() throws Exception {
        MaterialDetailActivity detail = openFromStore("Sea");
        // The menu opens as a popup, which is found as the application's latest popup window.
        card(detail, "Sea").findViewById(R.id.iv_material_more).performClick();
        // Not the owner: the menu's only item is the report.
        View report = null;
        // Scans every TextView in the popup for the report entry's text and keeps the last match.
        for (TextView item : find(shadowOf(app).getLatestPopupWindow().getContentView(), TextView.class)) {
            if (detail.getString(R.string.ugc_resource_report_entry).contentEquals(item.getText())) report = item;
        }
        assertNotNull("report item shown", report);
        // The menu drops a click that follows another within its interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((View) report.getParent()).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(MaterialReportActivity.class.getName(), intent.getComponent().getClassName());
        // Sea is material 102, and its id is passed on as the "extra_id" long extra.
        assertEquals(102L, intent.getLongExtra("extra_id", 0));

        // The material_detail link of a material the server does not have.
        DeepLinkRouterActivity router = Robolectric.buildActivity(DeepLinkRouterActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("xapplink://com.ptu.photoeditor/material_detail?extra_material_id=999"))).setup().get();
        Intent link = shadowOf(router).getNextStartedActivity();
        assertEquals(MaterialDetailActivity.class.getName(), link.getComponent().getClassName());
        // No material 999 is seeded, so the page must end in the error state with no cards.
        MaterialDetailActivity missing = Robolectric.buildActivity(MaterialDetailActivity.class, link).setup().get();
        ExceptionLayout error = missing.findViewById(R.id.exception_layout);
        waitFor(() -> error.getCurrentState() == ExceptionLayout.LayoutState.ERROR);
        assertEquals(ExceptionLayout.LayoutState.ERROR, error.getCurrentState());
        assertTrue(cards(missing).isEmpty());
    }
}
