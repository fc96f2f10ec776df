/*
 * Drives the community post screen end to end under Robolectric against a StandInServer, checking
 * what PublishManager records in the Room database, what the main page's feeds tab lists and what
 * reaches the server. Each test points ApiConfig.PROPERTY at a server address, signs in through
 * AccountUtils, builds a PublishBean, opens CommunityPublishActivity through
 * CommunityPublishLauncher and presses Post. The await and watch helpers then pump the paused main
 * looper while uploads run on other threads. The server, link and mainPage fields, the system
 * property, the test account, a cached user id and Glide are reset in stop, so one test's uploads,
 * sockets and screens don't reach the next.
 */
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
import com.belsaren.quanodor.free.community.widget.PublishStateAdapter;
import com.belsaren.quanodor.gallery.model.Picture;
import com.belsaren.quanodor.gallery.utils.PictureHolder;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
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
import quanodor.PublishManager;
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
    /**
     * Set only by the test that needs a held upload; null otherwise.
     */
    private SlowLink link;
    /** The main page a new test opens, closed after it so its listeners don't outlive the test. */
    private org.robolectric.android.controller.ActivityController<MainActivity> mainPage;

    @After
    public void stop() throws Exception {
        // Each teardown is null-guarded because only some tests set server, link or mainPage.
        if (mainPage != null) mainPage.pause().stop().destroy();
        if (link != null) link.close();
        if (server != null) server.stop();
        // Clearing the property and the account lets the next test choose its own server and
        // signed-in state; signedOutPostAsksToSignInFirst relies on no account being left over.
        System.clearProperty(ApiConfig.PROPERTY);
        AccountUtils.setAccountForTest(null);
        // The signed-in user's id is cached in a static field; the tests here sign in as different users.
        java.lang.reflect.Field supaNo = com.fennomex.camera.account.AccountManager2.class.getDeclaredField("cachedSupaNo");
        supaNo.setAccessible(true);
        // The field is static, so it is set with a null instance; clearing it makes the next test
        // read the id of the account it sets.
        supaNo.set(null, null);
        // Glide.tearDown drops Glide's singleton, so each test builds it fresh.
        Glide.tearDown();
    }

    private CommunityPublishActivity open(PublishBean bean) {
        // Launches as the app does: the launcher starts an activity from a throwaway caller, and
        // the recorded intent is replayed to build and set up the post screen, so its extras are
        // exactly those the launcher puts in.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityPublishLauncher.launch(caller, bean, null);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(CommunityPublishActivity.class, intent).setup().get();
    }

    private static File picture(String name, int color) throws Exception {
        // Writes a real 64×48 JPEG of one solid color into the app's cache dir; the tests use
        // different colors so that uploaded files differ byte for byte, which the first test
        // checks.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView has view holders only after a measure and layout pass, so one is forced at
        // 1080×1920 first; findViewHolderForAdapterPosition returns null for a position with no
        // holder, and the call then throws a NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls done up to 300 times, idling the paused main looper and sleeping 20 ms each round,
        // so background work gets about 6 s plus idle time; a timeout returns quietly and leaves
        // the failure to the caller's next assertion, and the final idle runs anything posted
        // after done turned true.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The post's state in PublishManager's records (Room keeps its queries off the main thread). */
    private static int state(PublishBean bean) {
        try {
            // The lookup by the bean's unique id runs on a separate thread and get() blocks until
            // it answers; -9 is this test's own marker for no record, which the cancel test
            // expects for the cancelled post.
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
        // Grabs a free port and closes it at once, so the API URL points where nothing listens:
        // the first upload fails, and StandInServer.start(port) later binds the same port for the
        // retry.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty(ApiConfig.PROPERTY, "http://127.0.0.1:" + port + "/");
        // Signed in as u1, whose user record the server gets only just before the retry.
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
        // Replays the gallery's answer as if one picture had been picked, wrapped by
        // PictureHolder.fromPictures; the added picture makes three rows.
        shadowOf(screen).receiveResult(picker, 3001, PictureHolder.fromPictures(Collections.singletonList(second)));
        assertEquals(3, images.getAdapter().getItemCount());

        // Who may see it: the second choice.
        screen.findViewById(R.id.tv_publish_privacy).performClick();
        // The dialog fragment's transaction commits on the main looper, so the looper is idled
        // before the fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment privacy = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PublishPrivacyDialog");
        // Row 1 of the dialog's list is the second choice; its label Followers shows on the
        // screen, and the server later stores it as permission 1.
        row(privacy.getView().findViewById(R.id.rv_publish_privacy), 1).performClick();
        assertEquals("Followers", ((TextView) screen.findViewById(R.id.tv_publish_privacy)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_publish_desc)).setText("Two photos");
        screen.findViewById(R.id.tv_publish_post).performClick();
        // Post closes the screen and starts the main page; that intent is kept to open
        // MainActivity once the failure is recorded.
        assertTrue(screen.isFinishing());
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // The server is down: the upload fails, and the feeds tab lists the post with Retry.
        await(() -> state(bean) == -1);
        // Opened from the intent Post started, which leaves the feeds tab selected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertTrue(main.findViewById(R.id.tab_feeds).isSelected());
        RecyclerView posts = main.findViewById(R.id.rv_publish_state);
        await(() -> posts.getAdapter().getItemCount() == 1);
        View post = row(posts, 0);
        assertEquals(main.getString(R.string.please), ((TextView) post.findViewById(R.id.tv_state)).getText().toString());

        // Starting the server on the kept port, with user u1 stored as Ann, lets the retry succeed
        // and the server attach Ann as author.
        server = StandInServer.start(port);
        server.add("users", new JSONObject().put("id", "u1").put("nm", "Ann"));
        post.findViewById(R.id.tv_retry).performClick();
        // State 2 is the one the test waits for once the server has the post.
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
        // idleFor moves the paused looper's clock 3 s ahead, so delayed work that drops the
        // finished row runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, posts.getAdapter().getItemCount());
    }

    @Test
    public void signedOutPostAsksToSignInFirst() {
        // No account is set (stop clears it), so Post asks for sign-in instead of publishing, and
        // the image path is never read.
        PublishBean bean = new PublishBean();
        bean.setImagePath("/sdcard/x.jpg");
        CommunityPublishActivity screen = open(bean);
        screen.findViewById(R.id.tv_publish_post).performClick();
        assertEquals(LoginDialogActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** What the photo editor hands over (its saved picture and the template picture), posted after the template picture was deleted. */
    @Test
    public void aTemplatePostWhosePictureIsGoneFailsWithRetry() throws Exception {
        // Port 0 lets the server pick a free port; its url() becomes the API address.
        server = StandInServer.start(0);
        server.add("users", new JSONObject().put("id", "u2").put("nm", "Bea"));
        System.setProperty(ApiConfig.PROPERTY, server.url());
        AccountUtils.setAccountForTest(new AccountInfo("u2"));
        File template = picture("template.jpg", 0xFF16A34A);
        PublishBean bean = new PublishBean();
        // The edited picture goes in as the video preview path and the template picture as the
        // template image path, with from set to "edit".
        bean.setVideoPreviewPath(picture("edited.jpg", 0xFFF59E0B).getPath());
        bean.setTemplateImagePath(template.getPath());
        bean.setFrom("edit");
        CommunityPublishActivity screen = open(bean);
        // Deleted after the screen opened but before Post, so the upload finds the template gone.
        assertTrue(template.delete());
        screen.findViewById(R.id.tv_publish_post).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();

        assertFailsWithRetry(bean, home);
    }

    /** A video whose preview picture can't be made (the video was deleted before Post): the post fails with Retry instead of vanishing. */
    @Test
    public void aVideoPostWhosePreviewCannotBeMadeFailsWithRetry() throws Exception {
        server = StandInServer.start(0);
        server.add("users", new JSONObject().put("id", "u4").put("nm", "Dan"));
        System.setProperty(ApiConfig.PROPERTY, server.url());
        AccountUtils.setAccountForTest(new AccountInfo("u4"));
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // A few bytes only, and the file is deleted before Post, so no preview picture can be made
        // from it.
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        PublishBean bean = new PublishBean();
        bean.setVideoPath(clip.getPath());
        CommunityPublishActivity screen = open(bean);
        assertTrue(clip.delete());
        screen.findViewById(R.id.tv_publish_post).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();

        assertFailsWithRetry(bean, home);
    }

    /** The post fails (it does not stay "posting" for ever), the feeds tab offers Retry, and nothing reached the server. */
    private void assertFailsWithRetry(PublishBean bean, Intent home) throws Exception {
        // Awaits -1, the failed state, then asserts it, so a timeout fails here rather than
        // further on.
        await(() -> state(bean) == -1);
        assertEquals(-1, state(bean));
        // Kept in mainPage so stop destroys it.
        mainPage = Robolectric.buildActivity(MainActivity.class, home).setup();
        RecyclerView posts = mainPage.get().findViewById(R.id.rv_publish_state);
        await(() -> posts.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, row(posts, 0).findViewById(R.id.tv_retry).getVisibility());
        assertEquals(0, server.list("contents").length());
    }

    /**
     * Set by each call to post, so it holds the intent from the latest post.
     */
    private Intent home;

    /** Posts one picture with a text from the post screen, as the user does; keeps the main page's intent. */
    private PublishBean post(String name, int color, String text) throws Exception {
        PublishBean bean = new PublishBean();
        bean.setImagePath(picture(name, color).getPath());
        CommunityPublishActivity screen = open(bean);
        ((EditText) screen.findViewById(R.id.et_publish_desc)).setText(text);
        screen.findViewById(R.id.tv_publish_post).performClick();
        // The screen finished and started the main page; only the latest such intent is kept.
        home = shadowOf(screen).getNextStartedActivity();
        return bean;
    }

    /** How many posts wait in PublishManager's posting queue. */
    private static int queued() {
        try {
            // postingQueue is a static field read by reflection with a null instance; a renamed or
            // non-static field turns into an AssertionError here.
            java.lang.reflect.Field queue = PublishManager.class.getDeclaredField("postingQueue");
            queue.setAccessible(true);
            return ((Collection<?>) queue.get(null)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether PublishManager's posting loop still runs. */
    private static boolean posting() {
        try {
            // Same reflective read for the static postRunning flag.
            java.lang.reflect.Field running = PublishManager.class.getDeclaredField("postRunning");
            running.setAccessible(true);
            return running.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Gives done up to millis to come true. */
    private static void watch(BooleanSupplier done, long millis) throws InterruptedException {
        // Unlike await this waits on a wall-clock deadline and is used where done should stay
        // false: given 2000 ms, it leaves any second upload time to show up.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * While the first post uploads (over a slow link) and a second waits, the user cancels the
     * waiting one in the feeds tab and posts a third: the third waits for the first, one upload at
     * a time, and the first and third reach the server.
     */
    @Test
    public void aPostAfterCancellingAWaitingOneWaitsForTheUploadInProgress() throws Exception {
        server = StandInServer.start(0);
        server.add("users", new JSONObject().put("id", "u3").put("nm", "Cid"));
        // API calls go through SlowLink, which relays to the server's port and holds each upload
        // request until release.
        link = new SlowLink(URI.create(server.url()).getPort());
        System.setProperty(ApiConfig.PROPERTY, link.url());
        AccountUtils.setAccountForTest(new AccountInfo("u3"));

        PublishBean first = post("one.jpg", 0xFF2563EB, "First");
        // The first upload is now held in the link, so PublishManager stays busy with it.
        await(() -> link.uploads.get() == 1);
        PublishBean second = post("two.jpg", 0xFFE11D48, "Second");
        // The second post waits in PublishManager's queue.
        await(() -> queued() == 1);

        // home is the intent from the second post.
        mainPage = Robolectric.buildActivity(MainActivity.class, home).setup();
        MainActivity main = mainPage.get();
        RecyclerView posts = main.findViewById(R.id.rv_publish_state);
        await(() -> posts.getAdapter().getItemCount() == 2);
        PublishStateAdapter rows = (PublishStateAdapter) posts.getAdapter();
        // The order of the two rows isn't assumed: the second post's row is picked by unique id
        // and checked again.
        int at = second.getUniqueId().equals(((PublishRecord) rows.getItem(0)).getUniqueId()) ? 0 : 1;
        assertEquals(second.getUniqueId(), ((PublishRecord) rows.getItem(at)).getUniqueId());
        // Tapping its picture opens the popup whose cancel entry takes the waiting post out of the
        // queue.
        row(posts, at).findViewById(R.id.iv_image).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_reedit_cancel).performClick();
        assertEquals(0, queued());

        PublishBean third = post("three.jpg", 0xFF16A34A, "Third");
        // Waits until the third post is queued, or until a second upload starts; the watch then
        // gives a second upload up to 2 s to appear, and the count must still be 1.
        await(() -> queued() == 1 || link.uploads.get() > 1);
        watch(() -> link.uploads.get() > 1, 2000);
        assertEquals(1, link.uploads.get());

        // Counting the latch down lets the held upload and every later one pass.
        link.release.countDown();
        await(() -> state(first) == 2 && state(third) == 2);
        assertEquals(2, state(first));
        assertEquals(2, state(third));
        // The cancelled post has no record left.
        assertEquals(-9, state(second));
        assertEquals(2, server.list("contents").length());
        // The server's list order shows the first post finished before the third.
        assertEquals("First", server.list("contents").getJSONObject(0).getString("description"));
        assertEquals("Third", server.list("contents").getJSONObject(1).getString("description"));
        // Once the posting has ended, the feeds tab shows the first post done.
        await(() -> !posting());
        assertEquals(main.getString(R.string.done), ((TextView) row(posts, 0).findViewById(R.id.tv_state)).getText().toString());
    }

    /** A slow link to the server: each upload waits until released, and the uploads are counted. */
    private static final class SlowLink {
        /**
         * Counts relayed connections whose first line names /v1/content/upload.
         */
        final AtomicInteger uploads = new AtomicInteger();
        /**
         * One countDown releases every held upload, now and later; close counts it down too, so no
         * relay thread stays blocked.
         */
        final CountDownLatch release = new CountDownLatch(1);
        private final ServerSocket socket;
        /**
         * Accepted and outgoing sockets, so close can shut them; synchronized because the accept
         * and relay threads add while close iterates.
         */
        private final java.util.List<Socket> open = Collections.synchronizedList(new java.util.ArrayList<>());

        SlowLink(int serverPort) throws Exception {
            // Binds a free loopback port; a daemon thread accepts clients and hands each to its
            // own daemon relay thread, and the loop ends when close closes the socket and accept
            // throws.
            socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        Socket client = socket.accept();
                        open.add(client);
                        Thread relay = new Thread(() -> relay(client, serverPort));
                        relay.setDaemon(true);
                        relay.start();
                    }
                } catch (Exception closed) {
                    // the link was closed
                }
            });
            accept.setDaemon(true);
            accept.start();
        }

        String url() {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }

        private void relay(Socket client, int serverPort) {
            // Reads the client's request line byte by byte up to the first newline, holds it on
            // the latch if it is an upload, then forwards the line and pipes both directions until
            // each side ends; only the first line of each connection is looked at.
            try (Socket to = new Socket(InetAddress.getLoopbackAddress(), serverPort)) {
                open.add(to);
                InputStream in = client.getInputStream();
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                for (int b = in.read(); b >= 0; b = in.read()) {
                    line.write(b);
                    if (b == '\n') break;
                }
                // ISO-8859-1 maps each byte to one char, so any bytes read give a string to
                // search.
                if (line.toString("ISO-8859-1").contains("/v1/content/upload")) {
                    uploads.incrementAndGet();
                    release.await();
                }
                // The consumed line is written first, since the server needs the whole request.
                to.getOutputStream().write(line.toByteArray());
                // Server-to-client copying runs on its own thread while this thread copies
                // client-to-server; join waits for the response before the finally closes the
                // client socket.
                Thread back = new Thread(() -> copy(to, client));
                back.setDaemon(true);
                back.start();
                copy(client, to);
                back.join();
            } catch (Exception ignored) {
                // either side closed
            } finally {
                try {
                    client.close();
                } catch (Exception ignored) {
                    // already closed
                }
            }
        }

        private static void copy(Socket from, Socket to) {
            try {
                // transferTo copies until the source's input ends; shutdownOutput then sends end
                // of stream so the other side's read finishes too.
                from.getInputStream().transferTo(to.getOutputStream());
                to.shutdownOutput();
            } catch (Exception ignored) {
                // either side closed
            }
        }

        void close() throws Exception {
            // Counts down first so relays blocked on the latch go on, then closes the listening
            // socket to end the accept loop, then every tracked socket; iterating a synchronized
            // list needs its lock held.
            release.countDown();
            socket.close();
            synchronized (open) {
                for (Socket s : open) s.close();
            }
        }
    }
}
