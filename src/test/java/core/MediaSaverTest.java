/*
 * Checks that MediaSaver.saveJpeg records an already written JPEG in MediaStore. A 40-pixel-wide
 * image is compressed into the public pictures folder and saveJpeg is called with the application.
 * The single insert captured by Robolectric's ContentResolver shadow is then checked for its
 * target URI and columns.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import com.fennomex.camera.lite.utils.MediaSaver;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** A saved photo (the editors' and camera's save) is registered in MediaStore as an image of the pictures folder. */
@RunWith(RobolectricTestRunner.class)
public class MediaSaverTest {

    @Test
    public void savedJpegIsRegisteredInMediaStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The folder may not exist in the test's file system, and FileOutputStream would fail
        // without it.
        dir.mkdirs();
        File file = new File(dir, "edit_1.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        MediaSaver.saveJpeg(file, app, 40, 30, 90, false);

        // Robolectric records inserts rather than storing them; a count of exactly one means the
        // image was registered once.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        ContentValues values = inserts.get(0).getContentValues();
        // DATA is compared with the canonical path, so the stored path must be fully resolved.
        assertEquals(file.getCanonicalPath(), values.getAsString(MediaStore.Images.ImageColumns.DATA));
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));
        // The call's arguments 40 and 90 surface as WIDTH and ORIENTATION.
        assertEquals(Integer.valueOf(90), values.getAsInteger(MediaStore.Images.ImageColumns.ORIENTATION));
        assertEquals(Integer.valueOf(40), values.getAsInteger(MediaStore.Images.ImageColumns.WIDTH));
    }
}
