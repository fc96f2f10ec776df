/*
 * Checks the like icon on feed item 1 of the save page, with the page's requests sent to a local
 * server started for each test. setUp starts the server and puts its URL in the ApiConfig system
 * property. tearDown clears that property, Glide and the test account so no test leaks state into
 * the next. openMaterialCard writes the page-style config, seeds one feed record with id 5, saves
 * a small JPEG, launches the page through EditActivityLauncher and waits for item 1. One test
 * likes while logged in and checks both the server record and the redrawn card; the other, logged
 * out, expects the login screen and no stored likes.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import defPackage.CompletePageActivity;
import defPackage.EditActivityLauncher;
import defPackage.LoginDialogActivity;
import quanodor.AccountInfo;
import quanodor.AccountUtils;
import quanodor.ApiConfig;
import quanodor.CompletePageAdapter;
import standin.server.StandInServer;

/** The like icon of a material card in the save page's feed (page style 1). */
@RunWith(RobolectricTestRunner.class)
public class FeedLikeTest {
    /**
     * Shared by setUp, openMaterialCard and the assertions, which read the stored records back
     * from it.
     */
    private StandInServer server;
    private CompletePageActivity page;
    private RecyclerView content;

    @Before
    public void setUp() throws Exception {
        // As the app's start does (ConfigManager); the feed page's ad manager reads it.
        com.fennomex.camera.lite.AppHelper.init(RuntimeEnvironment.getApplication());
        server = StandInServer.start(0);
        // Set before any page is built, so the page's API calls reach this server.
        System.setProperty(ApiConfig.PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        Glide.tearDown();
        // Resetting to null keeps the logged-in test's account from reaching the logged-out test.
        AccountUtils.setAccountForTest(null);
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
    }

    /** Opens the page as an editor does after saving and answers the material card (feed item 1). */
    private View openMaterialCard() throws Exception {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        // The config lives under the editor's files directory and is written before the page is
        // created, so the page opens with style 1.
        File config = new File(editor.getFilesDir(), "config/cloud.prop");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "result_page_style=1\n".getBytes(StandardCharsets.UTF_8));
        // The seeded "ln" of 2 is what the card's count first shows as "2" and what the like
        // raises to 3.
        server.add("feed", new JSONObject("{\"dt\":1,\"id\":5,\"ti\":\"Hat\",\"c1\":3,\"c2\":4,\"tp\":6,\"ln\":2}"));
        File saved = new File(editor.getCacheDir(), "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The launcher records its intent on the editor, and the page is built from that intent,
        // so it gets the same extras an editor sends after saving.
        EditActivityLauncher.start(editor, saved.getPath(), saved.getPath());
        page = Robolectric.buildActivity(CompletePageActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        content = page.findViewById(R.id.rv_content);
        CompletePageAdapter adapter = (CompletePageAdapter) content.getAdapter();
        // Polls up to 100 rounds of 20 ms (about 2 s), idling the main looper each round so
        // results posted to it are delivered; it stops as soon as item 1 exists.
        for (int i = 0; i < 100 && adapter.getItem(1) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return cardAt(1);
    }

    /**
     * Re-measures and lays out the list each call so the holder at the position is bound; after a
     * like, a fresh call returns the redrawn card, not a stale view.
     */
    private View cardAt(int position) {
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 4000);
        // findViewHolderForAdapterPosition returns null if the item was never laid out, so a feed
        // that never loaded fails here with a NullPointerException.
        return content.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void likeIconLikesTheMaterialAndTheCardShowsIt() throws Exception {
        // Logged in before the page opens, so a click takes the like path instead of the login
        // path.
        AccountUtils.setAccountForTest(new AccountInfo("u1"));
        View card = openMaterialCard();
        assertEquals("2", ((TextView) card.findViewById(R.id.tv_feed_like_count)).getText().toString());

        card.findViewById(R.id.iv_feed_like).performClick();
        JSONObject stored = server.find("feed", "id", 5);
        // Waits for both sides at once: the server record's "il" becoming 1 and the re-laid-out
        // card's icon being selected.
        for (int i = 0; i < 100 && !(stored.optInt("il") == 1 && cardAt(1).findViewById(R.id.iv_feed_like).isSelected()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server keeps the like (a later page reads it back) and the card shows it.
        assertEquals(1, stored.optInt("il"));
        // "ln" going from the seeded 2 to 3 shows the like added exactly one.
        assertEquals(3, stored.optInt("ln"));
        View shown = cardAt(1);
        assertTrue(shown.findViewById(R.id.iv_feed_like).isSelected());
        assertEquals("3", ((TextView) shown.findViewById(R.id.tv_feed_like_count)).getText().toString());
    }

    @Test
    public void loggedOutLikeOpensTheLoginScreenAndSendsNothing() throws Exception {
        View card = openMaterialCard();
        card.findViewById(R.id.iv_feed_like).performClick();

        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginDialogActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(9100, login.requestCode);
        assertEquals("like", login.intent.getStringExtra("form_source"));
        // An empty "material_likes" list shows no like request reached the server.
        assertEquals(0, server.list("material_likes").length());
    }
}
