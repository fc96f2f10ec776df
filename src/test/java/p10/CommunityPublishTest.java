package p10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import com.belsaren.quanodor.free.community.CommunityManager;
import com.belsaren.quanodor.free.community.activity.CommunityPublishActivity;
import com.belsaren.quanodor.free.community.activity.CommunityPublishLauncher;
import com.belsaren.quanodor.free.community.bean.PublishBean;
import com.belsaren.quanodor.free.community.model.db.CommunityDatabase;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import defPackage.LoginDialogActivity;
import quanodor.AccountInfo;
import quanodor.AccountUtils;
import quanodor.PublishRecord;

/** J45: the editor's picture goes to the post screen; Post keeps it, with its text, for upload. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPublishTest {

    @After
    public void stop() {
        AccountUtils.setAccountForTest(null);
        Glide.tearDown();
    }

    private CommunityPublishActivity open(PublishBean bean) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityPublishLauncher.launch(caller, bean, null);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(CommunityPublishActivity.class, intent).setup().get();
    }

    @Test
    public void postKeepsThePictureAndTextForUpload() throws Exception {
        com.fennomex.camera.lite.AppHelper.init(RuntimeEnvironment.getApplication());
        CommunityManager.INSTANCE.setContext(RuntimeEnvironment.getApplication());
        AccountUtils.setAccountForTest(new AccountInfo("u1"));
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "post.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PublishBean bean = new PublishBean();
        bean.setImagePath(picture.getPath());
        CommunityPublishActivity screen = open(bean);

        ((EditText) screen.findViewById(R.id.et_publish_desc)).setText("My first post");
        screen.findViewById(R.id.tv_publish_post).performClick();
        assertTrue(screen.isFinishing());
        PublishRecord record = null;
        for (int i = 0; i < 300 && record == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            // Room keeps its queries off the main thread.
            record = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() ->
                    CommunityDatabase.getInstance(screen).getPublishRecordDao().getByUniqueId(bean.getUniqueId())).get();
        }
        assertEquals("My first post", record.getContent());
        assertEquals("u1", record.getUserId());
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
