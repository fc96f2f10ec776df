/*
 * Robolectric tests of the signed-in user's own profile and of a material's page, run against a
 * StandInServer. start seeds the user "me" (Ann) and two materials of type 1000000: 301 is owned
 * by "me" and 302 by "u2". AccountManager2's user info is cleared both before and after each test.
 * A test opens the profile through SquareManager's navigator, builds MyCenterActivity from the
 * started intent, and finds the materials list inside profile_materials. The first test checks
 * paging of that list; the second deletes a material from its detail page and checks that the
 * server keeps the other one.
 */
package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static store.StoreActivityTest.find;
import static store.StoreActivityTest.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fennomex.camera.account.AccountManager2;
import com.fennomex.camera.lite.square.SquareManager;
import com.ptu.photoeditor.R;

import defPackage.MaterialDetailActivity;
import defPackage.MyCenterActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quanodor.AccountInfo;
import quanodor.AccountUtils;
import quanodor.ApiConfig;
import standin.server.StandInServer;

/** The own profile lists the user's materials; one opens its page, where its owner may delete it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileMaterialsTest {

    private StandInServer server;

    @Before
    public void start() throws Exception {
        // Resets the static last-click times, so the first taps of this test are not dropped as
        // too soon.
        StoreActivityTest.forgetLastClick();
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        server.add("users", new JSONObject().put("supaNo", "me").put("userName", "Ann"));
        // 301 is the one material owned by "me"; its title "Mine" is checked on the detail page.
        server.add("store_material", new JSONObject().put("materialId", 301).put("materialTypeId", 1000000).put("title", "Mine")
                .put("preview", server.url() + "files/301.png").put("supaNo", "me").put("author", "Ann"));
        // 302 belongs to "u2", so the own profile does not list it, and it is the only material
        // left after the delete.
        server.add("store_material", new JSONObject().put("materialId", 302).put("materialTypeId", 1000000).put("title", "Bob's")
                .put("preview", server.url() + "files/302.png").put("supaNo", "u2").put("author", "Bob"));
        AccountManager2.INSTANCE.clearUserInfo();
        // Signs in as "me", the owner of 301.
        AccountUtils.setAccountForTest(new AccountInfo("me"));
    }

    @After
    public void stop() {
        AccountManager2.INSTANCE.clearUserInfo();
        AccountUtils.setAccountForTest(null);
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    /** Scrolling to the end of a full first page appends the next page, and the list is told of each new row. */
    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        // Adds 24 more materials owned by "me" (ids 303–326), 25 with 301. The list first shows 20
        // of them, and the scroll brings the other 5.
        for (int id = 303; id < 327; id++) {
            server.add("store_material", new JSONObject().put("materialId", id).put("materialTypeId", 1000000).put("title", "M" + id)
                    .put("preview", server.url() + "files/" + id + ".png").put("supaNo", "me").put("author", "Ann"));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the profile of "me" from a plain activity; the started intent leads to
        // MyCenterActivity.
        SquareManager.getNavigator().openUserProfile(from, "me", "square");
        Activity center = Robolectric.buildActivity(MyCenterActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View materials = center.findViewById(R.id.profile_materials);
        // The list may be built after the first load, so each round searches the subtree again for
        // a RecyclerView holding 20 rows.
        waitFor(() -> find(materials, RecyclerView.class).stream().anyMatch(l -> l.getAdapter() != null && l.getAdapter().getItemCount() == 20));
        RecyclerView list = find(materials, RecyclerView.class).get(0);
        List<String> inserted = new ArrayList<>();
        // Registered only after the first page shows, so only later inserts are recorded, each as
        // "start+count".
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        // An exact 1920 px height gives the list a fixed viewport, so the scroll has room to reach
        // the end; 100000 px scrolls past the end of any row count.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        assertEquals(25, list.getAdapter().getItemCount());
        // A single insert of 5 rows at position 20. A full data-set change would not call
        // onItemRangeInserted, and the list would stay empty.
        assertEquals(Collections.singletonList("20+5"), inserted);
    }

    @Test
    public void ownProfileListsMyMaterialsAndTheOwnerDeletesOne() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SquareManager.getNavigator().openUserProfile(from, "me", "square");
        Activity center = Robolectric.buildActivity(MyCenterActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View materials = center.findViewById(R.id.profile_materials);
        // One row: only 301 of the two seeded materials is owned by "me".
        waitFor(() -> find(materials, RecyclerView.class).stream().anyMatch(l -> l.getAdapter() != null && l.getAdapter().getItemCount() == 1));
        RecyclerView list = find(materials, RecyclerView.class).get(0);
        assertEquals(1, list.getAdapter().getItemCount());

        // Lays the list out so its first child exists to be tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(MaterialDetailActivity.class.getName(), intent.getComponent().getClassName());

        MaterialDetailActivity detail = Robolectric.buildActivity(MaterialDetailActivity.class, intent).setup().get();
        RecyclerView cards = detail.findViewById(R.id.recyclerView);
        // Up to 4000 px tall, so the card with its title and "more" button is laid out and can be
        // found.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        cards.layout(0, 0, 1080, 4000);
        assertEquals("Mine", ((TextView) cards.findViewById(R.id.tv_material_title)).getText().toString());

        // The owner's menu offers delete first; confirming removes the material and closes the page.
        cards.findViewById(R.id.iv_material_more).performClick();
        View delete = null;
        // The owner's menu opens as a popup window; its TextViews are scanned for the delete
        // label, and the last match wins.
        for (TextView item : find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), TextView.class)) {
            if (detail.getString(R.string.edit_delete).contentEquals(item.getText())) delete = item;
        }
        assertNotNull("delete offered", delete);
        // Lets a second pass on the main looper's clock between the menu tap and the delete tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((View) delete.getParent()).performClick();
        // Runs the posted work, so the confirm dialog exists before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        View confirm = null;
        // The confirm button is found by its R.string.confirm text among the dialog's TextViews.
        for (TextView button : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
            if (detail.getString(R.string.confirm).contentEquals(button.getText())) confirm = button;
        }
        confirm.performClick();
        waitFor(detail::isFinishing);
        assertTrue(detail.isFinishing());
        assertEquals(detail.getString(R.string.square_user_delete_ret_tip_succeed), ShadowToast.getTextOfLatestToast());
        // Only 302 remains, so the delete removed 301 and nothing else.
        assertEquals(1, server.list("store_material").length());
        assertEquals(302, server.list("store_material").getJSONObject(0).getInt("materialId"));
    }
}
