/*
 * Exercises GalleryActivity as the community opens it. A caller launches it for a result through
 * GalleryActivity.Launcher with a MediaSelectConfig; the test builds the started Intent into the
 * picker, whose grid fills from rows put into TestMediaStore. The picture test checks selection,
 * the bottom bar and the result the caller gets. The video test continues through
 * VideoTrimActivity and hands that screen's result back to the picker. Static state in
 * GalleryDataManager and the click guard is reset before and after each test, and storage and
 * media permissions are granted up front.
 */
package community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.gallery.TestMediaStore;
import com.belsaren.quanodor.gallery.model.MediaSelectConfig;
import com.belsaren.quanodor.gallery.model.Picture;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import com.belsaren.quanodor.free.community.activity.VideoTrimActivity;

import defPackage.GalleryActivity;
import quanodor.GalleryDataManager;
import quanodor.VideoTimelineAdapter;

/** The media picker as the community's pick-media callback opens it; a pick goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * Parent for the media files and folders the tests create; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Clears the GalleryDataManager singleton so each test loads media anew. It also resets the
     * click guard's last-tap time so the first tap of a test is not measured against a time left
     * by another test.
     */
    private static void resetStatics() throws Exception {
        Field instance = GalleryDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field last = com.fennomex.camera.lite.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1L);
    }

    /**
     * Polls up to 200 rounds of 20 ms until the grid exists, has an adapter and has at least the
     * given number of child views. Laying it out at 1080 by 1920 each round is what creates those
     * children. The final assertNotNull fails only if the grid view never appeared.
     */
    private static RecyclerView waitForGrid(Activity activity, int children) throws InterruptedException {
        RecyclerView grid = null;
        for (int i = 0; i < 200 && (grid == null || grid.getAdapter() == null || grid.getChildCount() < children); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            grid = activity.findViewById(R.id.recyclerView);
            if (grid != null) {
                grid.layout(0, 0, 1080, 1920);
            }
        }
        assertNotNull(grid);
        return grid;
    }

    @Before
    public void setUp() throws Exception {
        resetStatics();
        // Covers both the older storage permissions and the newer per-media read permissions, so
        // the picker can read media whichever ones it checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void tearDown() throws Exception {
        Glide.tearDown();
        resetStatics();
    }

    @Test
    public void showsTheMediaStorePicturesAndReturnsThePick() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Installed before any rows are added, so the inserts below land in it.
        TestMediaStore.install();
        File camera = new File(tmp.getRoot(), "DCIM/Camera");
        // the picker opens on the recent pictures (the last month)
        long now = System.currentTimeMillis();
        // b.jpg is 30 seconds newer than a.jpg, so in the newest-first grid it sits at position 0
        // and is the picture picked below.
        TestMediaStore.addImage(context, camera, "a.jpg", now - 60_000L);
        TestMediaStore.addImage(context, camera, "b.jpg", now - 30_000L);

        // what the community proxy's openPicker(activity, selectedCount 0, maxCount 9, hasNext false) does
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The first argument is false here and true in the video test, which opens the video mode.
        // Here the 0 and 9 give the current and maximum selection counts shown in the 1/9 tip
        // below.
        GalleryActivity.Launcher.launch(caller, new MediaSelectConfig(false, 0, 9, false, false, null, false));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The picker is started for a result, with request code 3000.
        assertEquals(3000, started.requestCode);

        GalleryActivity picker = Robolectric.buildActivity(GalleryActivity.class, started.intent).setup().get();
        RecyclerView grid = waitForGrid(picker, 2);
        // the recent album: both pictures, newest first
        assertEquals(2, grid.getAdapter().getItemCount());
        // The bottom bar stays hidden while nothing is selected.
        assertEquals(View.GONE, picker.findViewById(R.id.ll_bottom_view).getVisibility());

        // Checking the first cell selects b.jpg; the bar appears and the tip reads one of the
        // maximum nine.
        grid.getChildAt(0).findViewById(R.id.check_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ll_bottom_view).getVisibility());
        assertEquals("1/9", ((android.widget.TextView) picker.findViewById(R.id.tv_select_tips)).getText().toString());

        // Confirming sets result 3001, with the chosen Pictures under extra_default_bundle, and
        // finishes the picker.
        picker.findViewById(R.id.rl_select_pic).performClick();
        assertEquals(3001, shadowOf(picker).getResultCode());
        ArrayList<Picture> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("extra_default_bundle");
        assertEquals(1, picked.size());
        assertEquals(new File(camera, "b.jpg").getAbsolutePath(), picked.get(0).getPath());
        assertEquals(true, picker.isFinishing());
    }

    @Test
    public void aVideoGoesThroughTheTrimScreenBackToTheCaller() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File clip = new File(tmp.newFolder("Movies"), "clip.mp4");
        // The file only has to exist: its duration and frame size are registered with the shadow
        // metadata retriever below.
        Files.write(clip.toPath(), new byte[] {0});
        ContentValues v = new ContentValues();
        v.put("_display_name", "clip.mp4");
        v.put("_data", clip.getAbsolutePath());
        v.put("bucket_display_name", "Movies");
        v.put("bucket_id", clip.getParent().hashCode());
        v.put("datetaken", 1_600_000_000_000L);
        v.put("mime_type", "video/mp4");
        // A 20-second duration, matching the 20000 ms that the retriever reports below.
        v.put("duration", 20_000L);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        // The same metadata is registered under both the plain path and the file Uri, so a lookup
        // by either one finds it.
        for (DataSource source : new DataSource[] {DataSource.toDataSource(clip.getAbsolutePath()),
                DataSource.toDataSource(context, Uri.fromFile(clip))}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        }

        // the picker in its video mode: the MediaStore video shows, a tap opens the trim screen
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryActivity.Launcher.launch(caller, new MediaSelectConfig(true, 0, 1, false, false, null, false));
        GalleryActivity picker = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView grid = waitForGrid(picker, 2);
        // The video timeline may begin with a header row, so the clip's cell is at position 1 in
        // that case and at 0 otherwise.
        int position = ((VideoTimelineAdapter) grid.getAdapter()).isHeader(0) ? 1 : 0;
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_view).performClick();
        ShadowActivity.IntentForResult trim = shadowOf(picker).getNextStartedActivityForResult();
        // Tapping the clip opens the trim screen for a result, with code 4000 and the clip's path
        // in extra_data.
        assertEquals(4000, trim.requestCode);
        assertEquals(clip.getAbsolutePath(), trim.intent.getStringExtra("extra_data"));

        // the whole clip is kept: the trim screen hands the source back, and the picker passes it on
        VideoTrimActivity trimmer = Robolectric.buildActivity(VideoTrimActivity.class, trim.intent).setup().get();
        // Lets one second of posted work on the trim screen run before OK is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        trimmer.findViewById(R.id.iv_trim_ok).performClick();
        assertEquals(3004, shadowOf(trimmer).getResultCode());
        // Robolectric does not pass results between activities it built separately, so the
        // trimmer's 3004 result is handed to the picker directly. The picker must then finish with
        // 3002 and the clip's file Uri as data.
        shadowOf(picker).receiveResult(trim.intent, 3004, shadowOf(trimmer).getResultIntent());
        assertEquals(3002, shadowOf(picker).getResultCode());
        assertEquals(Uri.fromFile(clip), shadowOf(picker).getResultIntent().getData());
        assertEquals(true, picker.isFinishing());
    }
}
