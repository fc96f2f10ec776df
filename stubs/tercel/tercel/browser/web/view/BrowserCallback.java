package tercel.browser.web.view;

import android.webkit.WebView;

/**
 * Stand-in for the tercel browser SDK's page callback: lets the app decide about each URL before
 * the web view loads it. The default loads everything.
 */
public abstract class BrowserCallback {
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
