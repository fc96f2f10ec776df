/*
 * Simulates another app sharing a picture as ACTION_SEND with a content URI. SenderFiles,
 * registered under org.example.sender.files, serves the file only through openFile and answers
 * queries with null, so ShareImportActivity has to read the stream rather than a file path. The
 * test pushes back CutoutEditActivity's static lastClickTime and launches the import. It expects
 * SelectPhotoActivity and then CutoutEditActivity, whose image_path is a byte-identical copy in
 * cache/shared with DownloadTask statistics and extra_tag false. The import activity then
 * finishes.
 */
package share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.belsaren.quanodor.free.model.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import defPackage.CutoutEditActivity;
import defPackage.SelectPhotoActivity;
import defPackage.ShareImportActivity;

/** A picture another app shares opens the album, then the cutout editor on a copy of it. */
@RunWith(RobolectricTestRunner.class)
public class ShareImportActivityTest {

    /** The sending app's file provider: a stream only, no file path column. */
    public static class SenderFiles extends ContentProvider {
        /**
         * Set by the test before launch; openFile ignores the URI and mode and always opens this
         * file read-only.
         */
        static File file;
        @Override public boolean onCreate() { return true; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * A null cursor means no column, so the picture cannot be found by path.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void sharedStreamIsCopiedAndOpensAlbumThenCutoutEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        SenderFiles.file = File.createTempFile("photo", ".jpg");
        // Six arbitrary bytes; the copy must match them byte for byte, which shows the stream was
        // copied unchanged.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3};
        Files.write(SenderFiles.file.toPath(), bytes);
        // The authority must match the host of the URI put in EXTRA_STREAM below, or the resolver
        // finds no provider.
        Robolectric.setupContentProvider(SenderFiles.class, "org.example.sender.files");
        // CutoutEditActivity keeps its last launch time in a static field that outlives a test: let this one through.
        Field last = CutoutEditActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Two seconds in the past, so a launch now is not treated as following a recent one.
        last.setLong(null, System.currentTimeMillis() - 2000);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://org.example.sender.files/shared/photo.jpg"))
                .setClass(app, ShareImportActivity.class);

        ShareImportActivity activity = Robolectric.buildActivity(ShareImportActivity.class, send).setup().get();

        ShadowActivity shadow = shadowOf(activity);
        // The editor is started last, so it comes first.
        Intent editor = shadow.getNextStartedActivity();
        // The album was started before the editor, so it comes out second.
        Intent album = shadow.getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(CutoutEditActivity.class.getName(), editor.getComponent().getClassName());
        File copy = new File(editor.getStringExtra("image_path"));
        assertEquals(new File(app.getCacheDir(), "shared"), copy.getParentFile());
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        DownloadTask task = (DownloadTask) editor.getSerializableExtra("extra_statistic");
        assertEquals("gallery_sdk_share", task.fromSource);
        assertEquals("project_edit", task.subCategory);
        // The default is true, so false proves the extra was set explicitly.
        assertFalse(editor.getBooleanExtra("extra_tag", true));
        assertTrue(activity.isFinishing());
    }
}
