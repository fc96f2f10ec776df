/*
 * Checks that a details_routes link goes through DeepLinkRouterActivity to TemplateLinkActivity,
 * which starts the template detail screen and finishes itself. Each screen is built by hand from
 * the intent that the previous one started.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import defPackage.DeepLinkRouterActivity;
import defPackage.TemplateLinkActivity;

/** The details_routes deep link opens the template detail screen of the linked template. */
@RunWith(RobolectricTestRunner.class)
public class TemplateLinkActivityTest {

    @Test
    public void templateLinkOpensTemplateDetailWithItsIds() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("xapplink://com.ptu.photoeditor/details_routes?templateId=t7&categoryId=c3&title=Cats"));
        DeepLinkRouterActivity router = Robolectric.buildActivity(DeepLinkRouterActivity.class, link).setup().get();
        // Robolectric records started intents without launching them, so the routed intent is
        // taken here and the next screen is built from it.
        Intent routed = shadowOf(router).getNextStartedActivity();
        assertEquals(TemplateLinkActivity.class.getName(), routed.getComponent().getClassName());

        TemplateLinkActivity activity = Robolectric.buildActivity(TemplateLinkActivity.class, routed).setup().get();
        // The link screen only hands on: it is already finishing right after setup.
        assertTrue(activity.isFinishing());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("defPackage.TemplateDetailActivity", detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("key_routes", false));
        // The query values map onto crossed keys: categoryId c3 becomes key_template and
        // templateId t7 becomes key_select_position.
        assertEquals("c3", detail.getStringExtra("key_template"));
        assertEquals("t7", detail.getStringExtra("key_select_position"));
        assertEquals("Cats", detail.getStringExtra("key_title"));
    }
}
