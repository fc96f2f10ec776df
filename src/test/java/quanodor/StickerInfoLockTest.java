/*
 * Checks StickerInfo.isUnlocked for a free and a priced sticker, then records priced ids through
 * ResourceLockHelperKt.lockResources, polls until they are visible and checks again.
 */
package quanodor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsaren.quanodor.free.resource.database.ResourceLockHelperKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A priced sticker counts as unlocked once its id is recorded in the resource database. */
@RunWith(RobolectricTestRunner.class)
public class StickerInfoLockTest {

    /**
     * Only the last constructor argument differs from the free sticker built in the test: 3 here,
     * 0 there.
     */
    private static StickerInfo priced(String id) {
        return new StickerInfo(id, 0, "", 0, "", "", "", "", "", false, "", MaterialType.NORMAL, 3);
    }

    @Test
    public void recordedPricedStickerIsUnlockedAndFreeOneAlwaysIs() throws Exception {
        assertFalse(priced("st_1").isUnlocked());
        assertTrue(new StickerInfo("free_1", 0, "", 0, "", "", "", "", "", false, "", MaterialType.NORMAL, 0).isUnlocked());

        ResourceLockHelperKt.lockResources(Arrays.asList("st_1", "st_2"));
        // The recording is awaited by polling isResourceLocked on the last id every 20 ms for at
        // most 5 s; after the deadline the asserts run anyway.
        long end = System.currentTimeMillis() + 5000;
        while (!ResourceLockHelperKt.isResourceLocked("st_2") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(priced("st_1").isUnlocked());
        assertTrue(priced("st_2").isUnlocked());
        assertFalse(priced("st_3").isUnlocked());
        assertFalse(ResourceLockHelperKt.isResourceLocked(""));
    }
}
