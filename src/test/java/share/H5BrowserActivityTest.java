package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ptu.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import defPackage.H5BrowserActivity;
import defPackage.SnsShareActivity;

@RunWith(RobolectricTestRunner.class)
public class H5BrowserActivityTest {

    private H5BrowserActivity open() {
        // PushInitializer's callback (and the settings feedback row) builds this intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5BrowserActivity.class);
        intent.putExtra("extra_title", "Events");
        intent.putExtra("extra_url", "https://pages.example/events");
        // setup() runs the activity through create, start and resume before any assertion reads
        // its views.
        return Robolectric.buildActivity(H5BrowserActivity.class, intent).setup().get();
    }

    @Test
    public void showsTitleAndLoadsPage() {
        H5BrowserActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar_layout).getVisibility());
        assertEquals("Events", ((TextView) activity.findViewById(R.id.titlebar_text)).getText().toString());
        WebView webView = activity.browserView.getWebView();
        assertEquals("https://pages.example/events", shadowOf(webView).getLastLoadedUrl());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageLinksToShareAndInstagramOpenTheirScreens() {
        H5BrowserActivity activity = open();
        WebView webView = activity.browserView.getWebView();

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "share://story?title=Tree&summary=Lights&shortUrl=s.example/1&imageUrl=/x.jpg"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SnsShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Tree, Lights s.example/1", share.getStringExtra(SnsShareActivity.EXTRA_TEXT));
        assertEquals("deeplink", share.getStringExtra(SnsShareActivity.EXTRA_FORM_SOURCE));

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.instagram.com/photo.editor"));
        Intent insta = shadowOf(activity).getNextStartedActivity();
        // The package restricts the intent to that app, and the profile path photo.editor is
        // rewritten into the instagram.com/_u/ form.
        assertEquals("com.instagram.android", insta.getPackage());
        assertEquals(Uri.parse("https://instagram.com/_u/photo.editor"), insta.getData());

        // False means the link is not taken over and the WebView navigates to it normally.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://pages.example/next"));
    }
}
