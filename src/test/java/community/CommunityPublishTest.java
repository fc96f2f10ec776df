package community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.activity.MainActivity;
import com.belsaren.quanodor.free.community.activity.CommunityPublishActivity;
import com.belsaren.quanodor.free.community.activity.CommunityPublishLauncher;
import com.belsaren.quanodor.free.community.bean.PublishBean;
import com.belsaren.quanodor.free.community.model.db.CommunityDatabase;
import com.belsaren.quanodor.gallery.model.Picture;
import com.belsaren.quanodor.gallery.utils.PictureHolder;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.DialogFragment;
import defPackage.GalleryActivity;
import defPackage.LoginDialogActivity;
import quanodor.AccountInfo;
import quanodor.AccountUtils;
import quanodor.ApiConfig;
import quanodor.PublishRecord;
import standin.server.StandInServer;

/**
 * A signed-in user posts two photos and a text from the post screen; the main page's feeds
 * tab lists the post while it uploads (here first failing, the server being down, then retried),
 * and the server keeps it with its pictures, text, audience and author.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityPublishTest {

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        AccountUtils.setAccountForTest(null);
        Glide.tearDown();
    }

    private CommunityPublishActivity open(PublishBean bean) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityPublishLauncher.launch(caller, bean, null);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(CommunityPublishActivity.class, intent).setup().get();
    }

    private static File picture(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The post's state in PublishManager's records (Room keeps its queries off the main thread). */
    private static int state(PublishBean bean) {
        try {
            PublishRecord record = Executors.newSingleThreadExecutor().submit(() -> CommunityDatabase
                    .getInstance(RuntimeEnvironment.getApplication()).getPublishRecordDao().getByUniqueId(bean.getUniqueId())).get();
            return record == null ? -9 : record.getPublishState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void twoPhotosAndATextArePostedAndListedWhileUploading() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty(ApiConfig.PROPERTY, "http://127.0.0.1:" + port + "/");
        AccountUtils.setAccountForTest(new AccountInfo("u1"));
        PublishBean bean = new PublishBean();
        bean.setImagePath(picture("first.jpg", 0xFF2563EB).getPath());
        CommunityPublishActivity screen = open(bean);

        // The tile after the editor's picture adds more with the community's picker (the gallery).
        RecyclerView images = screen.findViewById(R.id.rv_publish_images);
        row(images, 1).findViewById(R.id.iv_image).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), picker.getComponent().getClassName());
        Picture second = new Picture();
        second.path = picture("second.jpg", 0xFFE11D48).getPath();
        shadowOf(screen).receiveResult(picker, 3001, PictureHolder.fromPictures(Collections.singletonList(second)));
        assertEquals(3, images.getAdapter().getItemCount());

        // Who may see it: the second choice.
        screen.findViewById(R.id.tv_publish_privacy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment privacy = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PublishPrivacyDialog");
        row(privacy.getView().findViewById(R.id.rv_publish_privacy), 1).performClick();
        assertEquals("Followers", ((TextView) screen.findViewById(R.id.tv_publish_privacy)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_publish_desc)).setText("Two photos");
        screen.findViewById(R.id.tv_publish_post).performClick();
        assertTrue(screen.isFinishing());
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // The server is down: the upload fails, and the feeds tab lists the post with Retry.
        await(() -> state(bean) == -1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertTrue(main.findViewById(R.id.tab_feeds).isSelected());
        RecyclerView posts = main.findViewById(R.id.rv_publish_state);
        await(() -> posts.getAdapter().getItemCount() == 1);
        View post = row(posts, 0);
        assertEquals(main.getString(R.string.please), ((TextView) post.findViewById(R.id.tv_state)).getText().toString());

        server = StandInServer.start(port);
        server.add("users", new JSONObject().put("id", "u1").put("nm", "Ann"));
        post.findViewById(R.id.tv_retry).performClick();
        await(() -> state(bean) == 2);
        JSONObject kept = server.list("contents").getJSONObject(0);
        assertEquals("Two photos", kept.getString("description"));
        assertEquals(2, kept.getJSONArray("atlas").length());
        assertEquals(1, kept.getInt("permission"));
        assertEquals("Ann", kept.getJSONObject("aut").getString("nm"));
        // Each picture is sent as its own (compressed) file.
        File[] sent = server.filesDir().toPath().resolve("contents").toFile().listFiles();
        assertEquals(2, sent.length);
        assertFalse(Arrays.equals(Files.readAllBytes(sent[0].toPath()), Files.readAllBytes(sent[1].toPath())));

        // Done, then gone from the list.
        await(() -> main.getString(R.string.done).contentEquals(((TextView) row(posts, 0).findViewById(R.id.tv_state)).getText()));
        assertEquals(main.getString(R.string.done), ((TextView) row(posts, 0).findViewById(R.id.tv_state)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, posts.getAdapter().getItemCount());
    }

    @Test
    public void signedOutPostAsksToSignInFirst() {
        PublishBean bean = new PublishBean();
        bean.setImagePath("/sdcard/x.jpg");
        CommunityPublishActivity screen = open(bean);
        screen.findViewById(R.id.tv_publish_post).performClick();
        assertEquals(LoginDialogActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
