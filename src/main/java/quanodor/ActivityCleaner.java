package quanodor;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import java.lang.reflect.Field;

/**
 * Drops the views of a destroyed activity that the input method manager still holds, so the
 * activity can be collected.
 */
public class ActivityCleaner {

    private static final String[] FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    public static void clean(Context context) {
        if (context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        for (String name : FIELDS) {
            try {
                Field f = InputMethodManager.class.getDeclaredField(name);
                f.setAccessible(true);
                Object v = f.get(imm);
                if (v instanceof android.view.View && ((android.view.View) v).getContext() == context) {
                    f.set(imm, null);
                }
            } catch (Throwable ignored) {
                // the field is not there on this Android version
            }
        }
    }

    public static void cleanUp(Context context) {
        clean(context);
    }

    public static void release(Context context) {
        clean(context);
    }
}
