/*
 * Runs MomentUploadActivity as a caller starts it for a result, through the steps that gate a
 * post. The log-in screen comes first, and its 1001 answer is delivered by hand; then comes the
 * UGC agreement dialog fragment, and then the upload to the StandInServer. The first test checks
 * the stored moment record and file, the first-post guide, the 1001 result, and handleUploadResult
 * sending the caller on to ArtifactReporter. The second test checks that a Home broadcast after a
 * successful post leaves the result unchanged.
 */
package community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import defPackage.ArtifactReporter;
import defPackage.LoginDialogActivity;
import defPackage.MomentUploadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import quanodor.ApiConfig;
import standin.server.StandInServer;

/** A picture is posted to the square after log-in and the UGC agreement; the caller gets 1001. */
@RunWith(RobolectricTestRunner.class)
public class MomentUploadTest {

    /**
     * A new server per test, so the moments list starts empty each time.
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
        Glide.tearDown();
    }

    @Test
    public void agreedUploadReachesTheServerAndOpensTheMoment() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(caller.getCacheDir(), "moment.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 640 by 480 JPEG is written so the uploaded bytes can be compared with the
            // stored copy.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Request code 7 must come back as the started request code, and -1L and "#sky" must reach
        // the stored moment as mission_id "-1" and as tags.
        MomentUploadActivity.start(caller, 7, picture.getPath(), -1L, "#sky", 1, "photo_edit", null);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);

        ActivityController<MomentUploadActivity> controller =
                Robolectric.buildActivity(MomentUploadActivity.class, started.intent).setup();
        MomentUploadActivity upload = controller.get();
        // Nobody is signed in: the log-in screen is asked first; it answers 1001 after a log-in.
        ShadowActivity.IntentForResult login = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(LoginDialogActivity.class.getName(), login.intent.getComponent().getClassName());
        // The log-in screen's 1001 is delivered by hand, since Robolectric does not route results
        // between activities; the agreement dialog is expected to follow.
        shadowOf(upload).receiveResult(login.intent, 1001, null);
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment agreement = (DialogFragment) upload.getSupportFragmentManager()
                .findFragmentByTag("UGCAgreementDialogFragment");
        // Agreeing starts the upload; the loop then waits up to 500 rounds of 10 ms for result
        // 1001.
        agreement.requireView().findViewById(R.id.tvAgree).performClick();

        for (int i = 0; i < 500 && shadowOf(upload).getResultCode() != 1001; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, server.list("moments").length());
        JSONObject moment = server.list("moments").getJSONObject(0);
        assertEquals("-1", moment.getString("mission_id"));
        assertEquals("#sky", moment.getString("tags"));
        // The stored copy is looked up as moments/<id>.jpg under the server's filesDir, and it
        // must match the source file byte for byte.
        File stored = new File(server.filesDir(), "moments/" + moment.get("id") + ".jpg");
        assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(stored.toPath())));

        // After a second the first-post guide shows; "Got it" closes it and the screen with 1001.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.tv_confirm_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(upload.isFinishing());
        assertEquals(1001, shadowOf(upload).getResultCode());

        // The caller passes the upload's result to handleUploadResult. For 1001 that opens
        // ArtifactReporter with the picture path under moment_file and finishes the caller.
        MomentUploadActivity.handleUploadResult(caller, shadowOf(upload).getResultCode(), picture.getPath(), null);
        Intent moment2 = shadowOf(caller).getNextStartedActivity();
        assertEquals(ArtifactReporter.class.getName(), moment2.getComponent().getClassName());
        assertEquals(picture.getPath(), moment2.getStringExtra("moment_file"));
        assertTrue(caller.isFinishing());
    }

    /** Home pressed while the posted picture's success shows keeps 1001, so the caller keeps its picture. */
    @Test
    public void homeAfterASuccessfulPostKeepsItsResult() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(caller.getCacheDir(), "moment.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A small 64 by 48 picture is enough here, since only the result code is checked.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MomentUploadActivity.start(caller, 7, picture.getPath(), -1L, "#sky", 1, "photo_edit", null);
        MomentUploadActivity upload = Robolectric.buildActivity(MomentUploadActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        // The same log-in answer and agreement click as the first test, in condensed form.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, 1001, null);
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) upload.getSupportFragmentManager().findFragmentByTag("UGCAgreementDialogFragment"))
                .requireView().findViewById(R.id.tvAgree).performClick();
        for (int i = 0; i < 500 && shadowOf(upload).getResultCode() != 1001; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey is the broadcast the system sends on
        // Home; the result set by the successful post must still read 1001 afterwards.
        upload.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1001, shadowOf(upload).getResultCode());
    }
}
