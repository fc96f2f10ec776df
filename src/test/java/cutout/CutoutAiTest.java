/*
 * Runs CutoutEditActivity on a picture loaded from a file and checks where the cutout mask comes
 * from. setUp starts a server as the API base, initialises the app helper, grants media read
 * permissions and resets the activity's static lastClickTime; tearDown signs out and undoes the
 * rest. When the remote settings enable the AI cutout and a user is signed in, the first cut waits
 * on UploadTipsDialog. Agreeing lets the server's mask mark the subject, while declining keeps the
 * cut on the phone. waitFor and find drive the main looper and search the view tree for
 * GraffitiView, whose mask the tests sample at chosen pixels.
 */
package cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belsaren.quanodor.free.model.DownloadTask;
import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.AdLauncher;
import com.ptu.photoeditor.R;

import defPackage.CutoutEditActivity;
import defPackage.CutBottomControlLayout;
import defPackage.CutoutEditCanvasView;
import defPackage.UploadTipsDialog;
import quanodor.AccountInfo;
import quanodor.AccountUtils;
import quanodor.ApiConfig;
import quanodor.GraffitiView;
import standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The cutout editor's AI cutout: a picture opened from the album goes to the server's face cutout, whose mask marks the subject. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutAiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        com.fennomex.camera.lite.AppHelper.init(app);
        // Granted to the application so that permission checks for reading media succeed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        java.lang.reflect.Field last = CutoutEditActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // lastClickTime is static and outlives any one activity, so each test sets it to 2000 ms
        // before now rather than inheriting an earlier test's value.
        last.setLong(null, System.currentTimeMillis() - 2000);
    }

    @After
    public void tearDown() {
        // The account, the property and Glide are process-wide, so each is reset to keep tests
        // apart.
        AccountUtils.setAccountForTest(null);
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    /**
     * Each of up to 150 rounds advances the main looper's clock by 100 ms, running delayed posts,
     * then sleeps 20 ms so background threads can progress. That gives about 15 s of looper time
     * and 3 s of real time. Unlike the polls in the other tests it asserts, so a timeout fails
     * right here.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The first cut with the AI cutout on asks for the consent to upload the picture: Next gives it, close declines. */
    static void answerTheConsent(boolean agree) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UploadTipsDialog);
        // The button ids come from the edit module's R class, not the app's.
        ShadowDialog.getLatestDialog().findViewById(agree ? com.ellevan.edit.R.id.btn_next : com.ellevan.edit.R.id.btn_close).performClick();
    }

    /**
     * Searches depth-first: it returns the view itself if it matches, else the first match among
     * its children in order, or null if there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the album's picture (a red circle on white) in the editor with the AI cutout on. */
    private CutoutEditActivity openWithTheAiCutoutOn() throws Exception {
        // The remote settings turn the AI cutout on (as the app's downloaded config does), for a signed-in user.
        File config = new File(app.getFilesDir(), "config");
        config.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(config, "cloud.prop"))) {
            // A single key=value line in the settings file.
            out.write("lPTOobc=1\n".getBytes());
        }
        AccountUtils.setAccountForTest(new AccountInfo("u1"));
        // A 200 by 200 white picture with a red circle of radius 50 at its centre. (100,100) lies
        // inside; (5,5), about 134 px from the centre, lies outside.
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(picture).drawCircle(100, 100, 50, red);
        File file = new File(app.getFilesDir(), "person.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG compression at quality 95 shifts colours slightly, so the later colour checks
            // use ranges rather than exact red.
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The editor is started from a plain caller with an empty DownloadTask, and the recorded
        // intent is then built as the real activity.
        AdLauncher.openCutoutEditor(caller, new DownloadTask(), file.getAbsolutePath());
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(CutoutEditActivity.class, intent).setup().get();
    }

    @Test
    public void theServersCutoutMarksTheSubject() throws Exception {
        CutoutEditActivity activity = openWithTheAiCutoutOn();
        answerTheConsent(true);
        // The server's mask marks the circle, not the white around it.
        waitFor(() -> {
            GraffitiView g = find(activity.getWindow().getDecorView(), GraffitiView.class);
            return g != null && g.hasMask();
        });
        GraffitiView graffiti = find(activity.getWindow().getDecorView(), GraffitiView.class);
        Bitmap mask = graffiti.getGraffitiBitmap();
        assertEquals(255, Color.alpha(mask.getPixel(100, 100)));
        assertEquals(0, Color.alpha(mask.getPixel(5, 5)));

        // Next in the cut panel puts the cut-out on the canvas: the circle, transparent around it.
        View panel = graffiti;
        while (panel.findViewById(R.id.next_button) == null) panel = (View) panel.getParent();
        // Two seconds of looper time let any delayed work run before Next is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        panel.findViewById(R.id.next_button).performClick();
        CutoutEditCanvasView canvas = activity.findViewById(R.id.cut_edit_canvas_view);
        // A single layer means the cut-out has been placed on the canvas.
        waitFor(() -> canvas.getLayersList().size() == 1);
        Bitmap cut = canvas.getLayersList().get(0).getMaskBitmap();
        int middle = cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2);
        // The middle must be opaque and red, with red above 200 and green below 60 to allow for
        // JPEG loss.
        assertTrue(Color.alpha(middle) == 255 && Color.red(middle) > 200 && Color.green(middle) < 60);
        assertEquals(0, Color.alpha(cut.getPixel(0, 0)));
        // After the cut is placed, the operation submenu is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.operation_submenu_layout).getVisibility());
    }

    /** Declining the consent cuts on the phone, and the AI switch (the picture's upload) stays off. */
    @Test
    public void decliningTheConsentCutsOnThePhone() throws Exception {
        CutoutEditActivity activity = openWithTheAiCutoutOn();
        answerTheConsent(false);
        View decor = activity.getWindow().getDecorView();
        // Declining still produces a mask, this time made on the phone.
        waitFor(() -> find(decor, GraffitiView.class) != null && find(decor, GraffitiView.class).hasMask());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // After declining, the AI switch in the bottom controls stays unchecked.
        assertFalse(find(decor, CutBottomControlLayout.class).isSwitchButtonChecked());
    }

    /** With the app's default remote config the editor cuts on the phone (the segmentation SDK). */
    @Test
    public void theDefaultConfigCutsOnThePhone() throws Exception {
        // No settings file is written and no user is signed in here. The picture is a 240 by 200
        // green field with an orange circle of radius 60 centred at (120,110).
        Bitmap picture = Bitmap.createBitmap(240, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(60, 140, 60));
        Paint ball = new Paint();
        ball.setColor(Color.rgb(250, 150, 30));
        new Canvas(picture).drawCircle(120, 110, 60, ball);
        File file = new File(app.getFilesDir(), "ball.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AdLauncher.openCutoutEditor(caller, new DownloadTask(), file.getAbsolutePath());
        CutoutEditActivity activity = Robolectric.buildActivity(CutoutEditActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        waitFor(() -> {
            GraffitiView g = find(activity.getWindow().getDecorView(), GraffitiView.class);
            return g != null && g.hasMask();
        });
        Bitmap mask = find(activity.getWindow().getDecorView(), GraffitiView.class).getGraffitiBitmap();
        // Samples the circle's centre scaled to the mask's size. On a 240 by 200 mask this gives
        // x=120, y=110; on a 480 by 400 mask it gives x=240, y=220. x uses half the width because
        // 120 is half of 240.
        int x = mask.getWidth() / 2, y = mask.getHeight() * 110 / 200;
        assertEquals(255, Color.alpha(mask.getPixel(x, y)));
        // (3,3) lies far outside the circle, so the mask must be clear there.
        assertEquals(0, Color.alpha(mask.getPixel(3, 3)));
    }
}
