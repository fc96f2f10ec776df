package quanodor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Shows and dismisses dialogs without the crashes of a finished host: nothing happens for a null
 * dialog, a dialog of a finishing activity, or a dialog that is already in that state.
 */
public class DialogUtils {

    private static boolean hostAlive(Dialog dialog) {
        Context c = dialog.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return !(c instanceof Activity) || !((Activity) c).isFinishing() && !((Activity) c).isDestroyed();
    }

    public static void show(Dialog dialog) {
        if (dialog == null || dialog.isShowing() || !hostAlive(dialog)) return;
        try {
            dialog.show();
        } catch (RuntimeException ignored) {
        }
    }

    public static void dismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing() || !hostAlive(dialog)) return;
        try {
            dialog.dismiss();
        } catch (RuntimeException ignored) {
        }
    }

    public static void showDialog(Dialog dialog) {
        show(dialog);
    }

    public static void safeShow(Dialog dialog) {
        show(dialog);
    }

    public static void dismissDialog(Dialog dialog) {
        dismiss(dialog);
    }
}
