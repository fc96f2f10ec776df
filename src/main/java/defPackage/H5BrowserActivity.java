/*
 * Shows a web page full-screen inside the NjordBrowserView's TercelWebView, with an optional title
 * bar. onCreate reads the title, URL and title-bar flag from intent extras, then calls initViews
 * before initWebView, because initWebView uses the views that initViews looks up. initWebView
 * registers the account and reward plugins, obtains the WebViewBinder plugin, attaches it to the
 * web view, its clients and this activity, and then loads the URL. UrlCallback can take over a
 * navigation before the web view follows it, and onDestroy releases the binder that initWebView
 * obtained.
 */
package defPackage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennomex.camera.lite.business.InstagramHelper;
import com.ptu.photoeditor.R;
import com.fennomex.camera.base.BaseActivity;

import org.n.activity.NjordBrowserView;
import org.n.chaos.plugin.account.AccountPlugin;
import org.n.chaos.plugin.reward.RewardPlugin;

import quanodor.ActivityCleaner;
import quanodor.PluginManager;
import quanodor.StoryShareHelper;
import quanodor.WebViewBinder;
import tercel.browser.web.view.BrowserCallback;
import tercel.browser.web.view.TercelWebView;

public class H5BrowserActivity extends BaseActivity {
   private String title;
   private String url;
   public NjordBrowserView browserView;
   private TextView titleText;
   private RelativeLayout titleBarLayout;
   private boolean displayTitleBar;
   private WebViewBinder webViewBinder = null;

   private void initViews() {
      this.browserView = this.findViewById(R.id.lite_browser_view);
      this.titleText = this.findViewById(com.ellevan.edit.R.id.titlebar_text);
      this.titleBarLayout = this.findViewById(com.ellevan.edit.R.id.title_bar_layout);
      // The left title-bar button finishes the activity directly and does not step back through
      // the web view's history, unlike the system back key.
      this.findViewById(com.ellevan.edit.R.id.titlebar_left).setOnClickListener(this::onLeftClick);
   }

   private void onLeftClick(View view) {
      this.close();
   }

   private void initWebView() {
      // The title bar is only made visible here; display_title_bar defaults to true in onCreate,
      // so it stays hidden only when a caller passes false.
      if (this.displayTitleBar) {
         this.titleBarLayout.setVisibility(View.VISIBLE);
         this.titleText.setText(this.title);
      }

      TercelWebView webView = this.browserView.getWebView();
      // The plugins are registered on the shared PluginManager before any plugin is fetched, so
      // the binder obtained next is retrieved after both registrations.
      PluginManager.getInstance().register(AccountPlugin.class).register(RewardPlugin.class);
      this.webViewBinder = PluginManager.getInstance().getPlugin(WebViewBinder.class);
      // The URL callback is installed before the binder is attached and before loadUrl, so the
      // first navigation already passes through it.
      webView.setBrowserCallback(new H5BrowserActivity.UrlCallback(this));
      // The binder is given the web view, the activity and both of the web view's own clients, and
      // attach() is called only after every bind step; onDestroy later calls release() on the same
      // binder.
      this.webViewBinder.bindWebView(webView).bindActivity(this).bindWebViewClient(webView.getTercelWebViewCient()).bindWebChromeClient(webView.getTercelWebChromeClient()).attach();
      webView.loadUrl(this.url);
   }

   private void close() {
      this.finish();
   }

   @Override
   public int getLayoutId() {
      return R.layout.activity_h5;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // The activity result is forwarded to the web view so that content it started, for example a
      // picker, receives the outcome.
      if (this.browserView.getWebView() != null) {
         this.browserView.getWebView().onActivityResult(requestCode, resultCode, data);
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.title = this.getIntent().getStringExtra("extra_title");
      this.url = this.getIntent().getStringExtra("extra_url");
      this.displayTitleBar = this.getIntent().getBooleanExtra("display_title_bar", true);
      this.initViews();
      this.initWebView();
      this.getWindow().setSoftInputMode(18);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      ActivityCleaner.clean(this);
      WebViewBinder binder = this.webViewBinder;
      // The null check keeps onDestroy from calling release() when no binder was stored.
      if (binder != null) {
         binder.release();
      }

   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   @Override
   public void onBackPressed() {
      // The web view handles back first, typically by stepping back in its history, and the
      // activity closes only when the web view reports it did nothing.
      if (this.browserView.getWebView().handleBackPressed()) {
         return;
      }

      this.close();
   }

   /**
    * Intercepts URLs before they load, in a fixed order: share deep links first, then Instagram
    * profile links, and otherwise the default BrowserCallback behaviour. It holds the activity as
    * its context for starting those handlers.
    */
   private static class UrlCallback extends BrowserCallback {
      Context context;

      public UrlCallback(Context context) {
         this.context = context;
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         // Returning true tells the web view the URL was handled, so it does not navigate to it.
         if (StoryShareHelper.handleShareDeeplink(context, url)) return true;

         String username = InstagramHelper.extractUsername(url);
         // An empty or null username means the URL is not a profile link, so loading falls through
         // to the default handling.
         if (!TextUtils.isEmpty(username)) {
            InstagramHelper.openInstagramProfile(context, username);
            return true;
         }

         return super.shouldOverrideUrlLoading(view, url);
      }
   }
}
