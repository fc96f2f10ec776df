package p13;

import com.fennomex.camera.lite.utils.ClickUtils;

import java.lang.reflect.Field;

/** Shared steps of the part-13 tests. */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * ClickUtils keeps the time of the last allowed tap in a static field, which outlives a test
     * while the clock starts again: forget it, so the first tap of each test counts.
     */
    static void forgetLastClick() {
        try {
            Field field = ClickUtils.class.getDeclaredField("lastClickTime");
            field.setAccessible(true);
            field.setLong(null, -1L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
