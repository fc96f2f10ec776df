/*
 * Checks MediaUtils queries against the test MediaStore. setUp seeds three images before each
 * test: a and b in DCIM/Camera, c in Pictures/beach. Their taken times rise in the order a, c, b.
 * The tests cover album grouping, the camera picture list, the bucket and recent filters, and the
 * date-added fallback.
 */
package com.belsaren.quanodor.gallery.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import com.belsaren.quanodor.gallery.TestMediaStore;
import com.belsaren.quanodor.gallery.model.AlbumItem;
import com.belsaren.quanodor.gallery.model.Picture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private File camera;
    private File beach;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        camera = new File(tmp.getRoot(), "DCIM/Camera");
        beach = new File(tmp.getRoot(), "Pictures/beach");
        // Taken times are 1.0e12 ms for a, 1.6e12 for b and 1.3e12 for c; date_added is each
        // divided by 1000.
        TestMediaStore.addImage(context, camera, "a.jpg", 1_000_000_000_000L);
        TestMediaStore.addImage(context, camera, "b.jpg", 1_600_000_000_000L);
        TestMediaStore.addImage(context, beach, "c.png", 1_300_000_000_000L);
    }

    @Test
    public void albumsGroupPicturesByBucketWithTheNewestAsCover() {
        List<AlbumItem> albums = MediaUtils.getAlbums(context);
        assertEquals(2, albums.size());
        // sorted by name, case-insensitively: "beach" before "Camera"
        assertEquals("beach", albums.get(0).getName());
        assertEquals(1, albums.get(0).getCount());
        // For the beach album the album id equals its bucket id.
        assertEquals(albums.get(0).getBucketId(), albums.get(0).getId());
        assertEquals("Camera", albums.get(1).getName());
        assertEquals(2, albums.get(1).getCount());
        // The cover is b, the newer of the two camera pictures.
        assertEquals(new File(camera, "b.jpg").getPath(), albums.get(1).getCoverPath());
    }

    @Test
    public void cameraPicturesAreTheDcimCameraOnesNewestFirst() {
        // c lives in the beach folder, so only the two camera pictures come back.
        List<Picture> pictures = MediaUtils.getImagePictures(context);
        assertEquals(2, pictures.size());
        assertEquals("b", pictures.get(0).getName());
        assertEquals("a", pictures.get(1).getName());
        assertEquals(pictures.get(1).getDateStr(), pictures.get(1).copy().getDateStr());
    }

    @Test
    public void bucketPicturesAndRecentPicturesFollowTheirFilters() {
        // The bucket id is computed as addImage computes it, from the absolute path's hashCode.
        List<Picture> inBeach = MediaUtils.getBucketPictures(context, beach.getAbsolutePath().hashCode());
        assertEquals(1, inBeach.size());
        assertEquals("beach", inBeach.get(0).getBucketName());
        // date added is in seconds: only the two pictures added at or after 1.3e9 s
        assertEquals(2, MediaUtils.getRecentPictures(context, 1_300_000_000L, false).size());
        // With 0 and true the result is a single picture: b, the one with the latest dates.
        List<Picture> newest = MediaUtils.getRecentPictures(context, 0, true);
        assertEquals(1, newest.size());
        assertTrue(newest.get(0).getPath().endsWith("b.jpg"));
    }

    @Test
    public void aPictureWithNoDateTakenSortsByItsDateAdded() {
        ContentValues noDate = new ContentValues();
        // Clearing datetaken goes through the provider's update, limited to images by its where
        // filter.
        noDate.putNull("datetaken");
        context.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, noDate,
                "_display_name=?", new String[]{"b.jpg"});
        // b still comes first because its date_added of 1_600_000_000 is the largest.
        assertEquals("b", MediaUtils.getImagePictures(context).get(0).getName());
    }
}
