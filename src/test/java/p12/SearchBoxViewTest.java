package p12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static p12.StoreActivityTest.find;
import static p12.StoreActivityTest.waitFor;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.activity.MainActivity;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import defPackage.CutoutEditActivity;
import defPackage.DeepLinkRouterActivity;
import defPackage.SearchBoxView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import quanodor.ApiConfig;
import quanodor.StoreInit;
import standin.server.StandInServer;

/** The search link opens the store's picture search on the main page: a query's results come from the server, a result opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class SearchBoxViewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        StoreActivityTest.forgetLastClick();
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        com.fennomex.camera.lite.AppHelper.init(app);
        StoreInit.init(app);
        for (String title : new String[] {"Blue sea", "Red sunset", "Sea shells"}) {
            server.add("unsplash_photos", new JSONObject().put("materialId", "u" + title.length()).put("title", title)
                    .put("author", "Ann").put("preview", server.url() + "files/p.png").put("origin", server.url() + "files/o.png"));
        }
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    @Test
    public void searchLinkFindsPicturesAndAResultOpensTheEditor() throws Exception {
        DeepLinkRouterActivity router = Robolectric.buildActivity(DeepLinkRouterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("xapplink://com.ptu.photoeditor/search"))).setup().get();
        Intent intent = shadowOf(router).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        SearchBoxView search = find(main.getWindow().getDecorView(), SearchBoxView.class).get(0);

        // An empty query is refused.
        search.findViewById(R.id.search_box_icon_view).performClick();
        assertEquals(main.getString(R.string.search_box_empty_content_tip), ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.search_box_edit_view)).setText("sea");
        search.findViewById(R.id.search_box_icon_view).performClick();
        RecyclerView results = search.findViewById(R.id.search_box_content_view);
        // The logo row, then the two pictures whose title holds "sea".
        waitFor(() -> results.getAdapter().getItemCount() == 3);
        assertEquals(3, results.getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.search_box_logo_view).getVisibility());

        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        results.layout(0, 0, 1080, 4000);
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(CutoutEditActivity.class.getName(), editor.getComponent().getClassName());

        // Back closes the search and leaves the main page.
        main.onBackPressed();
        assertEquals(0, find(main.getWindow().getDecorView(), SearchBoxView.class).size());
    }
}
