package p01;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import defPackage.CutoutEditActivity;
import defPackage.CutoutEditCanvasView;
import defPackage.DeepLinkRouterActivity;
import defPackage.TemplateDetailActivity;
import defPackage.TemplateLinkActivity;
import quanodor.ApiConfig;
import quanodor.StickerInfo;
import standin.server.StandInServer;

/** J82: the details_routes link opens the template detail page with the server's templates; "Use" opens the editor, which applies the template. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        // t2's archive: a blue background picture and no layers.
        File zip = new File(server.filesDir(), "tpl/t2.zip");
        zip.getParentFile().mkdirs();
        Bitmap blue = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write(("{\"version\":4,\"mode\":1,\"data\":{\"background\":{\"type\":\"0\",\"width\":60,\"height\":40,"
                    + "\"name\":\"background.png\"}}}").getBytes());
            out.putNextEntry(new ZipEntry("background.png"));
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.add("templates", new JSONObject().put("id", "t2").put("classifyId", 4).put("name", "Cake")
                .put("templateUrl", server.url() + "files/tpl/t2.zip"));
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

        // The editor downloads and applies t2: once applied (its overlay hidden again), t2's picture is the background.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        CutoutEditActivity page = Robolectric.buildActivity(CutoutEditActivity.class, editor).setup().get();
        CutoutEditCanvasView canvas = page.findViewById(R.id.cut_edit_canvas_view);
        View overlay = page.findViewById(R.id.edit_text);
        for (int i = 0; i < 300 && (canvas.getBackgroundBitmap() == null || overlay.getVisibility() != View.INVISIBLE); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Color.BLUE, canvas.getBackgroundBitmap().getPixel(30, 20));
    }
}
