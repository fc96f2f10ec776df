/*
 * Drives DeepLinkRouterActivity with VIEW intents and checks which screen each link starts and
 * with what extras, including the in-app path through WebLauncher. A second test reads the
 * manifest from disk, rejects any activity declared twice, and opens one link per key of the route
 * table to check that each target class is declared.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.fennomex.camera.lite.deeplink.DeepLinkRoutesKt;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import defPackage.DeepLinkRouterActivity;
import defPackage.DeeplinkActivity;
import defPackage.H5BrowserActivity;
import quanodor.WebLauncher;

/** Deep links reach the app through DeepLinkRouterActivity, which opens the screen of the link's key. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterActivityTest {

    /**
     * Each router is expected to finish itself; the intent it started is returned, or null when
     * the link opens nothing.
     */
    private static Intent open(String link) {
        DeepLinkRouterActivity router = Robolectric.buildActivity(DeepLinkRouterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertTrue(router.isFinishing());
        return shadowOf(router).getNextStartedActivity();
    }

    @Test
    public void keyOpensItsScreenWithQueryAsExtras() {
        // The percent-encoded extra_url is decoded into the extra, and form_source defaults to
        // deeplink when the link has none.
        Intent web = open("xapplink://com.ptu.photoeditor/activities?extra_url=https%3A%2F%2Fexample.org%2Fa");
        assertEquals(H5BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/a", web.getStringExtra("extra_url"));
        assertEquals("deeplink", web.getStringExtra("form_source"));

        // An old authority is rewritten; the link's own form_source wins.
        Intent sub = open("xapplink://com.belsaren.quanodor.free/subscribe?form_source=push");
        assertEquals(DeeplinkActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("push", sub.getStringExtra("form_source"));

        // A path with a second segment after the key starts no screen.
        assertNull(open("xapplink://com.ptu.photoeditor/home/x"));

        // In-app links (the app registers the router as the navigator's handler at start).
        WebLauncher.Companion.openLink(RuntimeEnvironment.getApplication(), "T", "https://example.org/b");
        // The intent is read from the application's shadow because openLink is given the
        // application as its context.
        Intent inApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(H5BrowserActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("https://example.org/b", inApp.getStringExtra("extra_url"));
    }

    /** Every key opens a screen the manifest declares, and the manifest declares each activity once (a phone build refuses twice). */
    @Test
    public void everyKeyOpensAScreenTheManifestDeclaresOnce() throws Exception {
        // The path is relative, so the test must run from the module directory.
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        Set<String> declared = new HashSet<>();
        // Matches only tags where android:name directly follows <activity; declared.add returns
        // false for a repeated name, which fails with that name as the message.
        Matcher activity = Pattern.compile("<activity android:name=\"([^\"]+)\"").matcher(manifest);
        while (activity.find()) assertTrue(activity.group(1), declared.add(activity.group(1)));
        for (String key : DeepLinkRoutesKt.getRouteTable().keySet()) {
            // Class names are compared as written, so a declaration must use the full class name
            // for contains to match.
            String screen = open("xapplink://com.ptu.photoeditor/" + key).getComponent().getClassName();
            assertTrue(key + " -> " + screen, declared.contains(screen));
        }
    }
}
