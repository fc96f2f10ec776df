package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import defPackage.SnsShareActivity;
import quanodor.SocialShareInit;

@RunWith(RobolectricTestRunner.class)
public class SnsShareActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's start configures the share module (AppInitializer -> SocialShareInit).
        SocialShareInit.init(app);
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Twenty rounds of idling plus 20 ms sleeps, about 400 ms in all, with no exit condition, so
     * work finished off the main thread can post its result.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void pickingAnAppSendsTheImageAndText() throws Exception {
        File image = new File(app.getCacheDir(), "shared.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Only the file's existence matters; the test checks the stream's URI, not its bytes.
            out.write(new byte[]{1, 2, 3});
        }
        // GrowOldFragment's share: the builder starts the page from the caller's activity.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SnsShareActivity.Builder.create("grow_old_page").setText("look").setImagePath(image.getAbsolutePath())
                .setAddWatermark(false).startActivity(caller);
        // The Builder does not open the page itself: it starts an intent from the caller, which
        // the page is then built from.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(SnsShareActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SnsShareActivity> controller = Robolectric.buildActivity(SnsShareActivity.class, intent).setup();
        SnsShareActivity page = controller.get();
        RecyclerView list = page.findViewById(R.id.share_app_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        // Laid out 400 px tall, enough for the single row.
        list.layout(0, 0, 1080, 400);
        // One item, the WhatsApp activity registered in setUp.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.share_app_icon_view).performClick();
        settle();

        Intent sent = shadowOf(page).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"), sent.getComponent());
        assertEquals("look", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content URI under the app's FileProvider authority, not as a
        // file path.
        assertEquals("com.ptu.photoeditor.fileprovider", stream.getAuthority());
        // Advances the main looper's clock by 300 ms so work posted with a delay up to that runs;
        // the finishing check depends on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(page.isFinishing());
    }
}
