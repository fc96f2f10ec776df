package p08;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ellevan.activity.StoryCategoryActivity;
import com.ptu.photoeditor.R;

import defPackage.DeepLinkRouterActivity;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quanodor.ApiConfig;
import standin.server.StandInServer;

/** J29: the story_category deep link opens the category's templates, served by the server. */
@RunWith(RobolectricTestRunner.class)
public class StoryCategoryActivityTest {

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        server.add("story_templates", new JSONObject().put("id", 11).put("classifyId", 7).put("name", "Hot one")
                .put("iconStatus", 1).put("width", 720).put("height", 1280));
        server.add("story_templates", new JSONObject().put("id", 12).put("classifyId", 7).put("name", "Paid one")
                .put("isPayed", 1).put("width", 720).put("height", 1280));
        server.add("story_templates", new JSONObject().put("id", 13).put("classifyId", 8).put("name", "Other"));
    }

    @After
    public void stop() {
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
        await(() -> list.getAdapter().getItemCount() > 1);
        // The two templates of category 7 and the footer.
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder hot = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder paid = list.findViewHolderForAdapterPosition(1);
        assertNotNull(hot);
        assertEquals(View.VISIBLE, hot.itemView.findViewById(R.id.iv_story_tip).getVisibility());
        assertEquals(View.GONE, hot.itemView.findViewById(R.id.iv_need_buy_tip).getVisibility());
        assertEquals(View.VISIBLE, paid.itemView.findViewById(R.id.iv_need_buy_tip).getVisibility());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
