/*
 * Checks the share entry point for an image in the media store, offered as ACTION_SEND with its
 * content URI. The manifest must route that intent to ExternalShareActivity, which is then run on
 * it. It must start the album and the photo editor, pass the picture's resolved file path and
 * source to the editor, and finish itself.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.belsaren.quanodor.gallery.TestMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import defPackage.ExternalShareActivity;
import defPackage.PhotoEditActivity;
import defPackage.SelectPhotoActivity;

/** A picture another app shares opens the album, then the photo editor on that picture's file. */
@RunWith(RobolectricTestRunner.class)
public class ExternalShareActivityTest {

    @Test
    public void sharedMediaPictureOpensAlbumThenPhotoEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Read permission for images and video is granted before the media store is queried.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        TestMediaStore.install();
        File dir = new File(app.getExternalFilesDir(null), "Download");
        // addImage returns the media-store id that the content URI is built from.
        long id = TestMediaStore.addImage(app, dir, "shared.png", System.currentTimeMillis());
        Uri picture = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        // The host's share sheet: ACTION_SEND of an image, matched by the manifest's filter.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture);
        boolean offered = false;
        // Any resolved entry with this class name counts; other matches in the list are ignored.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(send, 0)) {
            offered |= ExternalShareActivity.class.getName().equals(info.activityInfo.name);
        }
        assertTrue(offered);

        // setClass aims the same intent at the activity and keeps its action, type and stream
        // extra.
        ExternalShareActivity activity = Robolectric.buildActivity(ExternalShareActivity.class,
                send.setClass(app, ExternalShareActivity.class)).setup().get();

        ShadowActivity shadow = shadowOf(activity);
        // The editor is started last, so it comes first.
        Intent editor = shadow.getNextStartedActivity();
        Intent album = shadow.getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), album.getComponent().getClassName());
        // The default passed is true, so a missing extra would fail this check.
        assertFalse(album.getBooleanExtra("isFromHome", true));
        assertEquals(PhotoEditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the file path behind the content URI, not the URI itself.
        assertEquals(new File(dir, "shared.png").getAbsolutePath(), editor.getStringExtra("image_path"));
        assertEquals("gallery_sdk_share", editor.getStringExtra("form_source"));
        assertTrue(activity.isFinishing());
    }
}
