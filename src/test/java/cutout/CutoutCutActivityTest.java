/*
 * Drives the cut-out flow end to end. setUp starts a StandInServer, points ApiConfig's property at
 * its url, writes a cloud.prop config and signs in a test account, and tearDown undoes each of
 * those and resets Glide. The test registers the picker, asks it for a cut-out and checks the
 * recorded launch, then runs the launched screen until its mask view reports a mask, presses Next
 * and decodes the returned file. The looper is advanced in 100 ms steps with short real sleeps
 * between them, so work off the main thread can finish while posted callbacks still run.
 */
package cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.belsaren.quanodor.free.model.DownloadTask;
import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.ptu.photoeditor.R;

import defPackage.CutoutCutActivity;
import quanodor.AccountInfo;
import quanodor.AccountUtils;
import quanodor.ApiConfig;
import quanodor.ChooseImageInit;
import quanodor.ConfigHolder;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The host's picker call opens the mask and erase screen, whose cut-out goes back to the caller as a file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutCutActivityTest {
    /**
     * Robolectric's application for this test; its files dir holds both the config file and the
     * photo.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed to start, and everything else reads the address back from server.url()
        // rather than using a fixed one.
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        com.fennomex.camera.lite.AppHelper.init(app);
        File config = new File(app.getFilesDir(), "config");
        config.mkdirs();
        // The config directory is created first because FileOutputStream fails when the parent
        // directory is missing.
        try (FileOutputStream out = new FileOutputStream(new File(config, "cloud.prop"))) {
            out.write("lPTOobc=1\n".getBytes());
        }
        // Signed in, with the AI cutout on: the picture goes to the server's face cutout.
        AccountUtils.setAccountForTest(new AccountInfo("u1"));
    }

    @After
    public void tearDown() {
        // Each step reverses one from setUp, so the static account, the system property and the
        // Glide singleton do not carry over into the next test class.
        AccountUtils.setAccountForTest(null);
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    @Test
    public void thePickerCutsThePictureAndReturnsTheCutoutFile() throws Exception {
        // Trace of the expected result: a 200 x 200 white image with a green rectangle from (50,
        // 60) to (150, 140), which is 150 - 50 = 100 wide and 140 - 60 = 80 tall.
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        new Canvas(picture).drawRect(50, 60, 150, 140, green);
        File file = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }

        // As the app's start registers it (AppInitializer), then a caller asks for a cut-out.
        ChooseImageInit.init();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 1002 must come back unchanged on the recorded launch, which is checked just
        // below.
        ConfigHolder.getListener().showPicker(caller, file.getAbsolutePath(), new int[]{300, 300}, new DownloadTask(), 1002);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(CutoutCutActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1002, request.requestCode);

        CutoutCutActivity screen = Robolectric.buildActivity(CutoutCutActivity.class, request.intent).setup().get();
        CutoutAiTest.answerTheConsent(true);
        GraffitiView[] graffiti = new GraffitiView[1];
        // Polls for at most 150 rounds, each advancing the main looper 100 ms (15 s of looper time
        // in all) and sleeping 20 ms of real time. graffiti[0] stays null until the view is in the
        // hierarchy, and hasMask is only called on a view that was found.
        for (int i = 0; i < 150 && (graffiti[0] == null || !graffiti[0].hasMask()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
            graffiti[0] = CutoutAiTest.find(screen.getWindow().getDecorView(), GraffitiView.class);
        }
        assertTrue(graffiti[0].hasMask());
        // Two more seconds of looper time let the screen react to the mask before its controls are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        // Once the answer's mask is in, the panel is unlocked: Next, Undo and the brush/eraser bar.
        assertTrue(screen.findViewById(R.id.next_button).isEnabled() && screen.findViewById(R.id.smart_crop_undo).isEnabled());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.bottom_control_layout).getVisibility());
        // ClickUtils keeps its last click time in a static field that is shared across tests;
        // setting it to -1 through reflection keeps this press from being dropped as a repeat.
        java.lang.reflect.Field last = ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1L);
        screen.findViewById(R.id.next_button).performClick();
        // Waits up to 100 rounds for the screen to finish after Next, because the cut-out file is
        // produced asynchronously.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result intent carries the cut-out's path under extra_data, so decoding it reads the
        // file that was actually written. The size check that follows accepts 96 to 104 by 76 to
        // 84 pixels.
        Bitmap cut = BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getStringExtra("extra_data"));
        // The green rectangle (100 x 80) cut from the white around it.
        assertTrue(Math.abs(cut.getWidth() - 100) <= 4 && Math.abs(cut.getHeight() - 80) <= 4);
        // The centre pixel must be fully opaque and mostly green, which shows the rectangle itself
        // was kept.
        int middle = cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2);
        assertTrue(Color.alpha(middle) == 255 && Color.green(middle) > 200);
    }
}
