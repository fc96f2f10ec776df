/*
 * Opens AboutActivity as the settings page would and checks its version label and its links. With
 * a browser registered, a link click starts an ACTION_VIEW intent for the policy page; with none,
 * the no_browser toast is shown and nothing is started.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ptu.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import defPackage.AboutActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() {
        // Resets TestSupport's remembered last click so a click in one test does not affect the
        // next.
        TestSupport.forgetLastClick();
    }

    private AboutActivity open() {
        // SettingsActivity.openAboutPage builds this intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class);
        // setup() drives the activity through create, start and resume, so its views exist for
        // findViewById.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        return activity;
    }

    @Test
    public void showsVersionAndOpensPolicyInBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        // Registers an activity that accepts VIEW http links with the default category, so the
        // package manager resolves a browser for the link.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);

        AboutActivity activity = open();
        assertEquals("1.0.4.1010", ((TextView) activity.findViewById(R.id.version)).getText().toString());

        activity.findViewById(R.id.tv_terms_of_service).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://privacy.example/policy/app/ALL/zh_cn/1935/user_privacy.html"), started.getData());
    }

    @Test
    public void withoutBrowserShowsToastInstead() {
        // No browser is registered in this test, so the click has no activity to start.
        AboutActivity activity = open();
        activity.findViewById(R.id.tv_privacy_policy).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_browser), ShadowToast.getTextOfLatestToast());
    }
}
