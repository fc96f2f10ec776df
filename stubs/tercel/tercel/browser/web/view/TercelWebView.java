package tercel.browser.web.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the tercel browser SDK's web view: the host's WebView with the SDK's callback
 * hook. URLs pass through the BrowserCallback before they load; back steps through the history.
 */
public class TercelWebView extends WebView {
    private BrowserCallback browserCallback;
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return browserCallback != null && browserCallback.shouldOverrideUrlLoading(view, url);
        }
    };
    private final WebChromeClient webChromeClient = new WebChromeClient();

    public TercelWebView(Context context) {
        this(context, null);
    }

    public TercelWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
    }

    public void setBrowserCallback(BrowserCallback callback) {
        this.browserCallback = callback;
    }

    public WebViewClient getTercelWebViewCient() {
        return webViewClient;
    }

    public WebChromeClient getTercelWebChromeClient() {
        return webChromeClient;
    }

    /** Returns true when the back press went to the page history. */
    public boolean handleBackPressed() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /** The SDK hands results to pages waiting on a picker; this stand-in has none waiting. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
