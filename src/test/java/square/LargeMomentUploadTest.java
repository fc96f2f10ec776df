/*
 * Runs a StandInServer for each test and points ApiConfig's system property at its URL, clearing
 * it again afterwards. The test starts MomentUploadActivity from a plain activity and answers its
 * login request. It agrees in the UGC dialog, then waits for the server to store the moment's
 * picture and compares those bytes with the picture written at the start.
 */
package square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import defPackage.MomentUploadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import quanodor.ApiConfig;
import standin.server.StandInServer;

/**
 * A moment upload with a picture over 2048 px: the square navigator that the app's start registers
 * (CameraApp -> AppInitializer -> SquareModuleInit) saves a copy first, and the copy is posted.
 */
@RunWith(RobolectricTestRunner.class)
public class LargeMomentUploadTest {

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
    }

    @After
    public void stop() {
        server.stop();
        // Without clearing the property, later tests in the same JVM would still call this stopped
        // server.
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    @Test
    public void largePictureIsCopiedByTheSquareNavigatorAndPosted() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(caller.getCacheDir(), "large.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // 3000 by 2000 pixels has its long side above 2048, which is the case under test.
            Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 50, out);
        }
        // start launches the upload screen for a result, so its intent is read with
        // getNextStartedActivityForResult.
        MomentUploadActivity.start(caller, 7, picture.getPath(), -1L, "", 1, "photo_edit", null);
        MomentUploadActivity upload = Robolectric.buildActivity(MomentUploadActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        // The upload screen first starts a login for result. Result code 1001 with no data is fed
        // back to it, after which the agreement dialog appears.
        ShadowActivity.IntentForResult login = shadowOf(upload).getNextStartedActivityForResult();
        shadowOf(upload).receiveResult(login.intent, 1001, null);
        // The dialog fragment is added on the main looper, so the looper must be idled before the
        // fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) upload.getSupportFragmentManager().findFragmentByTag("UGCAgreementDialogFragment"))
                .requireView().findViewById(R.id.tvAgree).performClick();

        File stored = new File(server.filesDir(), "moments/1.jpg");
        // Waits at most 500 rounds of 10 ms, half a second in all, for the stored picture to
        // appear.
        for (int i = 0; i < 500 && !stored.isFile(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The file shows up before it is complete, so there is a short pause before it and the
        // moment list are read.
        Thread.sleep(100);
        // Exactly one moment was posted, so the copy was not sent in addition to the original.
        assertEquals(1, server.list("moments").length());
        byte[] posted = Files.readAllBytes(stored.toPath());
        // The copy, not the original file, went up.
        assertFalse(Arrays.equals(Files.readAllBytes(picture.toPath()), posted));
    }
}
