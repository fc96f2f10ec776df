package share;

import androidx.core.content.FileProvider;

import com.fennomex.camera.lite.utils.ClickUtils;

import java.lang.reflect.Field;
import java.util.Map;

/** Shared steps of the share, deep link and settings tests. */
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

    /**
     * FileProvider keeps each authority's roots (the app's data folders) in a static cache that
     * outlives a test, while every test gets new folders: forget them, so a shared file is found.
     */
    static void forgetFileProviderRoots() {
        try {
            Field field = FileProvider.class.getDeclaredField("sCache");
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
