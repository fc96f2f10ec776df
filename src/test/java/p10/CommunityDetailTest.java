package p10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.community.CommunityManager;
import com.belsaren.quanodor.free.community.activity.CommunityDetailActivity;
import com.belsaren.quanodor.free.community.activity.CommunityDetailLauncher;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quanodor.AccountInfo;
import quanodor.AccountUtils;
import quanodor.ApiConfig;
import standin.server.StandInServer;

/** J40: a post opened by its id shows its text, author and comments; like and follow reach the server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityDetailTest {

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        com.fennomex.camera.lite.AppHelper.init(RuntimeEnvironment.getApplication());
        CommunityManager.INSTANCE.setContext(RuntimeEnvironment.getApplication());
        server.add("contents", new JSONObject().put("resourceId", "r1").put("contentType", 1)
                .put("description", "Sunset at the pier").put("commentNum", 1)
                .put("atlas", new JSONArray().put(new JSONObject().put("hd", server.url() + "files/p.jpg").put("w", 800).put("h", 600)))
                .put("aut", new JSONObject().put("id", "u2").put("nm", "Bob")));
        server.add("comments", new JSONObject().put("id", "c1").put("resourceId", "r1").put("status", 1)
                .put("content", "Nice shot").put("user", new JSONObject().put("id", "u3").put("nm", "Cid")));
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        AccountUtils.setAccountForTest(null);
        Glide.tearDown();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void postShowsWithItsCommentsAndTakesALikeAndAFollow() throws Exception {
        AccountUtils.setAccountForTest(new AccountInfo("u1"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityDetailLauncher.launch(caller, null, "r1");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        CommunityDetailActivity screen = Robolectric.buildActivity(CommunityDetailActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_community_detail);
        // The post, then its comment, then the load-more footer.
        await(() -> list.getAdapter().getItemCount() > 2);

        View header = row(list, 0);
        assertEquals("Sunset at the pier", text(header, R.id.tv_detail_desc));
        assertEquals("Bob", text(header, R.id.tv_user_name));
        assertEquals("Nice shot", text(row(list, 1), R.id.tv_comment_content));

        header.findViewById(R.id.iv_community_like).performClick();
        await(() -> server.find("contents", "resourceId", "r1").optInt("isLike") == 1);
        assertEquals(1, server.find("contents", "resourceId", "r1").optInt("likes"));

        header.findViewById(R.id.user_option_view).performClick();
        await(() -> server.find("follows", "supaNo", "u2") != null);
        assertEquals(getString(R.string.following), text(header, R.id.user_option_view));
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
