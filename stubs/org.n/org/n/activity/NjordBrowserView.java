package org.n.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tercel.browser.web.view.TercelWebView;

/**
 * Stand-in for the org.n web-activity SDK's browser view: a frame holding one TercelWebView that
 * fills it.
 */
public class NjordBrowserView extends FrameLayout {
    private final TercelWebView webView;

    public NjordBrowserView(Context context) {
        this(context, null);
    }

    public NjordBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new TercelWebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TercelWebView getWebView() {
        return webView;
    }
}
