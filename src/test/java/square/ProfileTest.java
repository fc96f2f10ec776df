/*
 * Starts a StandInServer with two users, signs in as me, and checks which profile screen the
 * square navigator opens for an id. It waits for the name loaded from the server to show. A third
 * test checks the signed-out own profile and a user_center link that names no user.
 */
package square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fennomex.camera.account.AccountManager2;
import com.fennomex.camera.lite.square.SquareManager;
import com.ptu.photoeditor.R;

import defPackage.MyCenterActivity;
import defPackage.UserCenterActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quanodor.AccountInfo;
import quanodor.AccountUtils;
import quanodor.ApiConfig;
import standin.server.StandInServer;

/** The square navigator opens the own profile (MyCenterActivity) or another user's (UserCenterActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        server.add("users", new JSONObject().put("supaNo", "me").put("userName", "Ann").put("fans", 3).put("follows", 4));
        server.add("users", new JSONObject().put("supaNo", "u2").put("userName", "Bob").put("fans", 7).put("follows", 1));
        // Cached account data is cleared before signing in, so the profile is loaded for me and
        // not for an earlier account.
        AccountManager2.INSTANCE.clearUserInfo();
        AccountUtils.setAccountForTest(new AccountInfo("me"));
    }

    @After
    public void stop() {
        // Signs out as the app does, so the account's cached number does not reach other tests.
        AccountManager2.INSTANCE.clearUserInfo();
        AccountUtils.setAccountForTest(null);
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
    }

    private String shownName(Activity profile) throws InterruptedException {
        TextView name = profile.findViewById(R.id.tv_user_name_cn);
        // Waits at most 300 rounds of 10 ms for the name to arrive from the server. An empty name
        // after that fails the assertion.
        for (int i = 0; i < 300 && name.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return name.getText().toString();
    }

    @Test
    public void ownIdOpensMyCenterWithTheAccountsProfile() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // me is the signed-in id, so the own profile screen is chosen.
        SquareManager.getNavigator().openUserProfile(from, "me", "square");
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MyCenterActivity.class.getName(), intent.getComponent().getClassName());
        Activity center = Robolectric.buildActivity(MyCenterActivity.class, intent).setup().get();
        assertEquals("Ann", shownName(center));
    }

    @Test
    public void otherIdOpensThatUsersProfile() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // u2 is not the signed-in id, so the other user's screen is chosen, and it loads Bob.
        SquareManager.getNavigator().openUserProfile(from, "u2", "square");
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
        Activity center = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        assertEquals("Bob", shownName(center));
    }

    @Test
    public void signedOutTheOwnProfileOffersTheLoginAndALinkWithoutAUserCloses() throws Exception {
        // Signed out before the screen is built, so the not-login layout shows.
        AccountUtils.setAccountForTest(null);
        Activity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, center.findViewById(R.id.layout_not_login).getVisibility());
        center.findViewById(R.id.tv_login).performClick();
        // The login is started for a result, not as a plain activity.
        assertEquals(defPackage.LoginDialogActivity.class.getName(),
                shadowOf(center).getNextStartedActivityForResult().intent.getComponent().getClassName());

        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("xapplink://com.ptu.photoeditor/user_center"));
        Intent routed = shadowOf(Robolectric.buildActivity(defPackage.DeepLinkRouterActivity.class, link).setup().get())
                .getNextStartedActivity();
        // The link carries no user, so the profile screen finishes at once.
        assertTrue(Robolectric.buildActivity(UserCenterActivity.class, routed).setup().get().isFinishing());
    }
}
