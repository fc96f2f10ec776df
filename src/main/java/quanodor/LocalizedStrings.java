package quanodor;

import com.belsaren.quanodor.free.CameraApp;

/**
 * A string resource in the app's current language.
 */
public final class LocalizedStrings {
    private LocalizedStrings() {
    }

    public static String getString(int resId) {
        return CameraApp.getGlobalContext().getString(resId);
    }
}
