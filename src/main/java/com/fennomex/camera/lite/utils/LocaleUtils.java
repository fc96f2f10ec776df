package com.fennomex.camera.lite.utils;

import android.content.res.Resources;
import java.util.Locale;

/** The locale the user chose for the device. */
public class LocaleUtils {
    public static Locale getCurrentLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    public static Locale getLocale() {
        return getCurrentLocale();
    }
}
