/*
 * Handles an incoming deep link by reading templateId, categoryId, title and communityId from the
 * URI query. If DeepLinkNavigator accepts the link, it opens either community detail or the
 * template routes, depending on a config flag. It then finishes in every case. Any exception from
 * the navigation is ignored, and the activity still closes.
 */
package defPackage;

import android.net.Uri;
import android.os.Bundle;

import com.belsaren.quanodor.free.community.activity.CommunityDetailLauncher;
import com.fennomex.camera.base.BaseActivity;

import quanodor.CommunityConfigKt;
import quanodor.DeepLinkNavigator;

public class TemplateLinkActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Uri uri = getIntent().getData();
    if (uri != null && DeepLinkNavigator.canNavigate(uri.toString())) {
      String templateId = uri.getQueryParameter("templateId");
      String tabId = uri.getQueryParameter("categoryId");
      String title = uri.getQueryParameter("title");
      String communityId = uri.getQueryParameter("communityId");
      try {
        if (CommunityConfigKt.isPrimaryFlagEnabled()) {
          // In this branch only communityId is used, and it may be null if the query lacks it.
          CommunityDetailLauncher.launch(this, null, communityId);
        } else {
          TemplateNavigator.openTemplateRoutes(this, templateId, tabId, title);
        }
      } catch (Exception e) {
      }
    }

    this.finish();
  }

  @Override
  public int getLayoutId() {
    return 0;
  }
}
