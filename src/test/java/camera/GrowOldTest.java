/*
 * Runs the grow-old flow with native graphics so that real pixel values can be read. subscribe()
 * clears BillingClient's static instance, turns on the paid answer, and buys subs_monthly through
 * BillingService; it then drops the cached VIP state and user right, and tearDown resets all of
 * these. The main test follows the deep link through DeepLinkRouterActivity and
 * GrowOldRouterActivity to EditActivity, takes a shot, waits for the aged picture, then saves and
 * shares it. Another test calls FaceDetector on drawn bitmaps, and the last feeds an unreadable
 * shot to the aging page.
 */
package camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.belsaren.quanodor.free.utils.FaceDetector;
import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.AppHelper;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.ptu.photoeditor.R;

import defPackage.DeepLinkRouterActivity;
import defPackage.EditActivity;
import defPackage.GrowOldRouterActivity;
import quanodor.CameraFragment;
import quanodor.CaptureDataCache;
import quanodor.GrowOldFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.android.billingclient.api.SkuDetails;
import com.bb.inapp.billing.api.BillingService;
import com.bb.inapp.billing.api.warp.SkuDetailsListener;
import com.fennomex.camera.account.UserRightsManager;
import org.trade.billing.BillingClient;
import quanodor.AdFreeChecker;
import quanodor.PurchaseSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The grow_old link opens the camera in grow-old mode (front camera); the face step finds the
 * face in the shot, the aging preview shows the aged picture, and save and share run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GrowOldTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHelper.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(FileUtils2.getOutputDirectory(), 100000, 100000, 100000);
        // Same reset of ClickUtils' static last-tap time as in the camera tests.
        java.lang.reflect.Field last = ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1L);
    }

    @After
    public void tearDown() throws Exception {
        // The paid answer, the cached right and the cached VIP state are static, so each is reset
        // here or the next test would start as a subscriber.
        BillingClient.setAnswersPaidForTest(false);
        UserRightsManager.setCachedRight(null);
        // The subscription found here stays cached for later tests unless dropped.
        java.lang.reflect.Field vip = AdFreeChecker.class.getDeclaredField("cachedVipState");
        vip.setAccessible(true);
        vip.set(AdFreeChecker.INSTANCE, null);
        Glide.tearDown();
    }

    /** A user with a paid subscription (the billing stand-in answers paid only to a test's own call). */
    private void subscribe() throws Exception {
        // Drops the static BillingClient instance before the paid answer is switched on, so a
        // client kept from an earlier test is not reused.
        java.lang.reflect.Field client = BillingClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        BillingClient.setAnswersPaidForTest(true);
        BillingService service = new BillingService(app);
        List<List<SkuDetails>> found = new ArrayList<>();
        // The query runs first because purchase needs a SkuDetails, and found.get(0).get(0)
        // expects at least one for subs_monthly.
        service.querySkuDetails(Collections.singletonList("subs_monthly"), new ArrayList<>(),
                (SkuDetailsListener) (code, list) -> found.add(list));
        waitFor(() -> !found.isEmpty());
        List<Integer> results = new ArrayList<>();
        // Only the purchase result code is recorded, as a sign that the purchase has answered.
        service.setListener((code, token, hasToken) -> results.add(code));
        service.purchase(Robolectric.buildActivity(Activity.class).setup().get(), found.get(0).get(0),
                new PurchaseSource("test_a", "fullscreen", "test", null));
        waitFor(() -> !results.isEmpty());
        java.lang.reflect.Field vip = AdFreeChecker.class.getDeclaredField("cachedVipState");
        vip.setAccessible(true);
        // Cleared after the purchase, so later checks read the new subscription instead of a state
        // cached before it.
        vip.set(AdFreeChecker.INSTANCE, null);
        UserRightsManager.setCachedRight(null);
    }

    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 s, each idling the main looper; the assert fails the
        // test on timeout.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void growOldLinkAgesTheShotFaceThenSavesAndShares() throws Exception {
        subscribe();
        // The router must send a grow_old link to GrowOldRouterActivity, which in turn must start
        // the camera with form_source grow_old_page.
        Activity router = Robolectric.buildActivity(DeepLinkRouterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("xapplink://com.ptu.photoeditor/grow_old"))).setup().get();
        Intent route = next(router);
        assertEquals(GrowOldRouterActivity.class.getName(), route.getComponent().getClassName());
        Intent open = next(Robolectric.buildActivity(GrowOldRouterActivity.class, route).setup().get());
        assertEquals("grow_old_page", open.getStringExtra("form_source"));
        EditActivity camera = Robolectric.buildActivity(EditActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // In grow-old mode the shot must go to GrowOldFragment rather than to the result page the
        // camera tests see.
        camera.findViewById(R.id.take_pic_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GrowOldFragment);
        // The aged results are in once the age list and the close button show.
        waitFor(() -> camera.findViewById(R.id.recycler_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, camera.findViewById(com.ellevan.edit.R.id.iv_close).getVisibility());
        // Native graphics mode makes getPixel on this bitmap return the drawn values that the
        // check below relies on.
        Bitmap shown = ((BitmapDrawable) ((ImageView) camera.findViewById(R.id.iv_pic)).getDrawable()).getBitmap();
        assertNotNull(shown);
        assertEquals(View.VISIBLE, camera.findViewById(com.camera.menu.R.id.bottom_layout).getVisibility());
        // The 20-years picture shows: the shot's skin tone (224, 172, 137) is aged in the middle of the face.
        assertTrue(Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) < 200);
        File[] before = FileUtils2.getOutputDirectory().listFiles();
        // listFiles returns null when the folder is absent; counting from zero then makes the save
        // check expect one file.
        int count = before == null ? 0 : before.length;

        camera.findViewById(R.id.save_button).performClick();
        waitFor(() -> {
            File[] now = FileUtils2.getOutputDirectory().listFiles();
            return now != null && now.length == count + 1;
        });

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        camera.findViewById(R.id.share_button).performClick();
        String[] shared = new String[1];
        waitFor(() -> {
            // Drains every started intent on each poll, since other activities may be started
            // before the share page; the last SnsShareActivity path seen is kept.
            for (Intent started; (started = shadowOf(camera).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals("defPackage.SnsShareActivity")) {
                    shared[0] = started.getStringExtra(defPackage.SnsShareActivity.EXTRA_IMAGE_PATH);
                }
            }
            return shared[0] != null;
        });
        assertTrue(new File(shared[0]).length() > 0);
    }

    /** The face step finds the face-like shape, and nothing in a picture without skin tones. */
    @Test
    public void theFaceStepFindsAFaceOnlyWhereThereIsOne() {
        Bitmap scene = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        // A plain sky-blue scene with no skin tone, so no face should be found.
        scene.eraseColor(Color.rgb(135, 206, 235));
        assertEquals(0, FaceDetector.detectFaces(scene).size());

        Paint skin = new Paint();
        skin.setColor(Color.rgb(224, 172, 137));
        // A 160 by 220 oval in the skin tone (224, 172, 137), the same tone the main test's shot
        // ages.
        new Canvas(scene).drawOval(120, 200, 280, 420, skin);
        float[] points = FaceDetector.extractLandmarks(FaceDetector.detectFaces(scene).get(0));
        for (int i = 0; i < points.length; i += 2) {
            // Points alternate x and y. Each must lie within the oval's bounds, 120–280 by
            // 200–420, with a 10-pixel margin.
            assertTrue(points[i] >= 110 && points[i] <= 290);
            assertTrue(points[i + 1] >= 190 && points[i + 1] <= 430);
        }
        // The first and last x values differ, so the landmarks are not all collapsed onto one
        // column.
        assertNotEquals(points[0], points[points.length - 2]);
    }

    /** A shot whose data cannot be read leaves the aging page for the camera. */
    @Test
    public void unreadableShotGoesBackToTheCamera() throws Exception {
        // Built directly with grow_old_page as its form_source, the value the router passes, so
        // that showEditFragment opens GrowOldFragment.
        EditActivity camera = Robolectric.buildActivity(EditActivity.class,
                new Intent(app, EditActivity.class).putExtra("form_source", "grow_old_page")).setup().get();
        CaptureDataCache.getInstance().put("no_face_data", null);
        camera.showEditFragment(null, null, "no_face_data", 0);
        camera.getSupportFragmentManager().executePendingTransactions();
        assertTrue(camera.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GrowOldFragment);
        // With no readable data, the aging page must give up and return to the camera.
        waitFor(() -> camera.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CameraFragment);
    }
}
