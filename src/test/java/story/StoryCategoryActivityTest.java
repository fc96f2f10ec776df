/*
 * Tests the story_category deep link: the router starts StoryCategoryActivity, which lists the
 * category's templates from a StandInServer. A remote-settings file can make the screen show an
 * agreement dialog first; once confirmed, that choice is stored in shared preferences and the
 * dialog stays hidden. A non-numeric category id closes the screen. Each test starts its own
 * server and points the app at it through the ApiConfig property, and tears both down afterwards.
 */
package story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ellevan.activity.StoryCategoryActivity;
import com.ptu.photoeditor.R;

import defPackage.DeepLinkRouterActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import standin.server.StandInServer;

/** The story_category deep link opens the category's templates, served by the server; also its agreement dialog. */
@RunWith(RobolectricTestRunner.class)
public class StoryCategoryActivityTest {

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        // Templates 11 and 12 belong to category 7, and 13 belongs to category 8, so a category 7
        // list must leave 13 out.
        server.add("story_templates", new JSONObject().put("id", 11).put("classifyId", 7).put("name", "Hot one")
                .put("iconStatus", 1).put("width", 720).put("height", 1280));
        server.add("story_templates", new JSONObject().put("id", 12).put("classifyId", 7).put("name", "Paid one")
                .put("isPayed", 1).put("width", 720).put("height", 1280));
        server.add("story_templates", new JSONObject().put("id", 13).put("classifyId", 8).put("name", "Other"));
    }

    @After
    public void stop() {
        // The property is cleared after the server stops, so nothing later is sent to a closed
        // address.
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    @Test
    public void deepLinkShowsTheCategoryTemplates() throws Exception {
        DeepLinkRouterActivity router = Robolectric.buildActivity(DeepLinkRouterActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("xapplink://com.ptu.photoeditor/story_category?extra_id=7&extra_title=Love"))).setup().get();
        Intent opened = shadowOf(router).getNextStartedActivity();
        assertEquals(StoryCategoryActivity.class.getName(), opened.getComponent().getClassName());

        StoryCategoryActivity screen = Robolectric.buildActivity(StoryCategoryActivity.class, opened).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_story);
        // The list fills after a network load, so the test waits until more than one item is
        // bound.
        await(() -> list.getAdapter().getItemCount() > 1);
        // The two templates of category 7 and the footer.
        assertEquals(3, list.getAdapter().getItemCount());
        // measure(0, 0) uses unspecified specs. The layout at 1080x1920 that follows creates view
        // holders for the first positions, which the finds below need.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder hot = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder paid = list.findViewHolderForAdapterPosition(1);
        assertNotNull(hot);
        assertEquals(View.VISIBLE, hot.itemView.findViewById(R.id.iv_story_tip).getVisibility());
        // The free template shows its tip icon and no paid badge. The paid one shows the badge.
        assertEquals(View.GONE, hot.itemView.findViewById(R.id.iv_need_buy_tip).getVisibility());
        assertEquals(View.VISIBLE, paid.itemView.findViewById(R.id.iv_need_buy_tip).getVisibility());
    }

    @Test
    public void deepLinkShowsTheStoryActivityAgreementOnceConfirmed() throws Exception {
        // The running story activity (remote settings) names category 7 as its clicked item.
        File config = new File(RuntimeEnvironment.getApplication().getFilesDir(), "config/story_activities.prop");
        config.getParentFile().mkdirs();
        // Writes the remote-settings file the screen reads. The value on the last line is the
        // current time plus 86400000 ms, which is one day ahead.
        Files.write(config.toPath(), ("s_a_e=1\ns_a_c_i=7\ns_a_t=Christmas\ns_a_s_t=0\ns_a_e_t="
                + (System.currentTimeMillis() + 86400000L) + "\n").getBytes(StandardCharsets.UTF_8));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xapplink://com.ptu.photoeditor/story_category?extra_id=7"));
        // The router's started intent is reused below to build the category screen twice.
        Intent opened = shadowOf(Robolectric.buildActivity(DeepLinkRouterActivity.class, link).setup().get()).getNextStartedActivity();

        StoryCategoryActivity screen = Robolectric.buildActivity(StoryCategoryActivity.class, opened).setup().get();
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("storyActivities") != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("storyActivities");
        assertEquals("Christmas", ((TextView) dialog.requireView().findViewById(R.id.tv_title)).getText().toString());
        ((CheckBox) dialog.requireView().findViewById(R.id.cb_agreement)).setChecked(true);
        dialog.requireView().findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Mode 0 is the private mode. The stored flag key is the category id followed by
        // _deep_link_join.
        assertTrue(screen.getSharedPreferences("story_share_pref", 0).getBoolean("7_deep_link_join", false));

        // Joined once: the link opens the category without the dialog.
        StoryCategoryActivity again = Robolectric.buildActivity(StoryCategoryActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("storyActivities"));
    }

    @Test
    public void deepLinkWithANonNumericIdClosesTheScreen() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xapplink://com.ptu.photoeditor/story_category?extra_id=love"));
        Intent opened = shadowOf(Robolectric.buildActivity(DeepLinkRouterActivity.class, link).setup().get()).getNextStartedActivity();
        // buildActivity(...).setup() runs onCreate, and a non-numeric extra_id is expected to
        // finish the screen during setup.
        assertTrue(Robolectric.buildActivity(StoryCategoryActivity.class, opened).setup().get().isFinishing());
    }

    /**
     * Up to 300 rounds of draining the main looper with 10 ms real sleeps, followed by one final
     * drain. A timeout leaves the failure to the caller's assert.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
