/*
 * Checks that the album's second page lists only the camera pictures that contain a face-like
 * shape. Two JPEGs are put in the test MediaStore under a DCIM/Camera folder, and only one of them
 * has a skin-toned oval. The album is reached through a deep link: the router activity starts it,
 * and the test builds that started intent itself. The pager then moves to page 1, and the main
 * looper is polled until some page lists a picture. listed gathers picture paths from every page
 * the pager holds at that moment, so the final assertion covers all of them.
 */
package camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belsaren.quanodor.gallery.TestMediaStore;
import com.belsaren.quanodor.gallery.model.Picture;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import defPackage.DeepLinkRouterActivity;
import defPackage.SelectPhotoActivity;
import quanodor.GalleryAdapter2;

/** The album's Portrait tab (the face album) lists the camera pictures in which the face step finds a face. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortraitTabTest {
    /**
     * Holds the DCIM/Camera folder, which the rule removes after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Clears Glide's singleton so its loads and caches do not carry into the next test.
        Glide.tearDown();
    }

    /** A picture in the MediaStore: a sky, with a skin-toned face in the middle or not. */
    private static String picture(Context context, File dir, String name, boolean face, long taken) throws Exception {
        // addImage writes a small 8x8 PNG at this path and records its row first. The bytes
        // written below replace that file, so the row keeps the small file's size and its 8x8
        // width and height while the file holds the 300x400 picture.
        TestMediaStore.addImage(context, dir, name, taken);
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(135, 206, 235));
        if (face) {
            Paint skin = new Paint();
            skin.setColor(Color.rgb(224, 172, 137));
            // The oval's box runs from 90 to 210 across and from 120 to 280 down, so its centre is
            // (150, 200), the exact middle of the 300x400 bitmap.
            new Canvas(bitmap).drawOval(90, 120, 210, 280, skin);
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 is lossy, so the decoded pixels are close to the drawn colours
            // but not equal to them; the face step reads the decoded file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void thePortraitTabListsOnlyThePictureWithAFace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        com.fennomex.camera.lite.AppHelper.init(context);
        // Registers the SQLite-backed provider under the MediaStore authority, so the app's media
        // queries read the pictures added below.
        TestMediaStore.install();
        File camera = new File(tmp.getRoot(), "DCIM/Camera");
        String withFace = picture(context, camera, "selfie.jpg", true, 1_600_000_000_000L);
        picture(context, camera, "sky.jpg", false, 1_600_000_100_000L);

        // The router only starts the next activity. The test rebuilds that recorded intent as
        // SelectPhotoActivity, because Robolectric does not start it on its own.
        DeepLinkRouterActivity router = Robolectric.buildActivity(DeepLinkRouterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("xapplink://com.ptu.photoeditor/gallery_page"))).setup().get();
        SelectPhotoActivity album = Robolectric.buildActivity(SelectPhotoActivity.class,
                shadowOf(router).getNextStartedActivity()).setup().get();
        ViewPager pager = album.findViewById(R.id.select_photo_pager);
        // Page 1 is the Portrait tab this class is about.
        pager.setCurrentItem(1);
        // Polls up to 300 times, 20 ms apart. Each sleep lets background work go on, and each idle
        // runs what it posted to the main thread. The loop stops as soon as any picture is listed.
        for (int i = 0; i < 300 && listed(pager).isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the scan goes on through the other picture
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // List equality checks count and order, so a second entry for the face picture would fail
        // as well.
        assertEquals(List.of(withFace), listed(pager));
    }

    /**
     * Walks the pager's child views rather than its adapter, so only pages already created are
     * seen. A child without list_view, or with another adapter, is skipped, and only Picture items
     * are counted.
     */
    private static List<String> listed(ViewPager pager) {
        List<String> listed = new ArrayList<>();
        for (int c = 0; c < pager.getChildCount(); c++) {
            RecyclerView list = pager.getChildAt(c).findViewById(R.id.list_view);
            if (list == null || !(list.getAdapter() instanceof GalleryAdapter2)) continue;
            GalleryAdapter2 adapter = (GalleryAdapter2) list.getAdapter();
            for (int p = 0; p < adapter.getItemCount(); p++) {
                if (adapter.getItem(p) instanceof Picture) listed.add(((Picture) adapter.getItem(p)).getPath());
            }
        }
        return listed;
    }
}
