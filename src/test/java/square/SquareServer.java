package square;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fennomex.camera.account.AccountManager2;
import com.fennomex.camera.lite.AppHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import quanodor.AccountInfo;
import quanodor.AccountUtils;
import quanodor.ApiConfig;
import standin.server.StandInServer;

/** The square, account and message tests' server stand-in, with the signed-in user "me" (Ann) and Bob, Cy and Dee. */
public class SquareServer extends ExternalResource {
    StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        AppHelper.init(RuntimeEnvironment.getApplication());
        user("me", "Ann").put("self", true);
        user("u2", "Bob");
        user("u3", "Cy");
        user("u4", "Dee");
        AccountManager2.INSTANCE.clearUserInfo();
        AccountUtils.setAccountForTest(new AccountInfo("me"));
    }

    @Override
    protected void after() {
        AccountManager2.INSTANCE.clearUserInfo();
        AccountUtils.setAccountForTest(null);
        Glide.tearDown();
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
    }

    JSONObject user(String supaNo, String name) throws Exception {
        return server.add("users", new JSONObject().put("supaNo", supaNo).put("userName", name));
    }

    /** "from" follows "to" (the signed-in user's own follows are kept where the follow button keeps them). */
    void follows(String from, String to) throws Exception {
        if (from.equals("me")) {
            server.add("follows", new JSONObject().put("supaNo", to));
        } else {
            server.add("relations", new JSONObject().put("from", from).put("to", to));
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // The clock moves on too, for the screens' delayed starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Lays the list out on a phone's screen, so that its rows are bound. */
    static RecyclerView laidOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }
}
