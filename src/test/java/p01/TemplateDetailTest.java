package p01;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import defPackage.CutoutEditActivity;
import defPackage.DeepLinkRouterActivity;
import defPackage.TemplateDetailActivity;
import defPackage.TemplateLinkActivity;
import quanodor.ApiConfig;
import quanodor.StickerInfo;
import standin.server.StandInServer;

/** J82: the details_routes link opens the template detail page with the server's templates; "Use" opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class TemplateDetailTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        Glide.tearDown();
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
    }

    @Test
    public void linkShowsLinkedTemplateAndUseOpensItsEditor() throws Exception {
        server.add("templates", new JSONObject().put("id", "t1").put("classifyId", 4).put("name", "Balloons"));
        server.add("templates", new JSONObject().put("id", "t2").put("classifyId", 4).put("name", "Cake"));
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("xapplink://com.ptu.photoeditor/details_routes?templateId=t2&categoryId=4&title=Party"));
        DeepLinkRouterActivity router = Robolectric.buildActivity(DeepLinkRouterActivity.class, link).setup().get();
        TemplateLinkActivity linked = Robolectric.buildActivity(TemplateLinkActivity.class,
                shadowOf(router).getNextStartedActivity()).setup().get();
        TemplateDetailActivity detail = Robolectric.buildActivity(TemplateDetailActivity.class,
                shadowOf(linked).getNextStartedActivity()).setup().get();
        RecyclerView pages = detail.findViewById(R.id.rv_template_detail);
        for (int i = 0; i < 200 && pages.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, pages.getAdapter().getItemCount());
        int width = detail.getResources().getDisplayMetrics().widthPixels;
        pages.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, width, 1600);
        assertEquals("t2", detail.shownTemplate().getId());

        detail.findViewById(R.id.tv_use).performClick();
        Intent editor = shadowOf(detail).getNextStartedActivity();
        assertEquals(CutoutEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("t2", ((StickerInfo) editor.getSerializableExtra("extra_data")).getId());
    }
}
