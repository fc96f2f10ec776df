/*
 * The bind methods only store their argument and return this, so calls can be chained, and attach
 * then applies what was stored. attach does nothing without a bound web view. A client left null
 * keeps whatever client the web view already has. After release the web view is gone, and attach
 * does nothing until a new one is bound.
 */
package quanodor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Joins a web view to its activity and clients: attach turns JavaScript on and installs the
 * clients, release destroys the web view.
 */
public class WebViewBinder {
    private WebView webView;
    private Activity activity;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    public WebViewBinder bindWebView(WebView webView) {
        this.webView = webView;
        return this;
    }

    public WebViewBinder bindActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public WebViewBinder bindWebViewClient(WebViewClient client) {
        this.webViewClient = client;
        return this;
    }

    public WebViewBinder bindWebChromeClient(WebChromeClient client) {
        this.webChromeClient = client;
        return this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void attach() {
        if (webView == null) {
            return;
        }
        // JavaScript is switched on even when no client is bound.
        webView.getSettings().setJavaScriptEnabled(true);
        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);
        }
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }
    }

    public void release() {
        if (webView != null) {
            webView.destroy();
            // Clearing the field stops a later attach or release from touching the destroyed view.
            webView = null;
        }
        activity = null;
    }
}
