package quanodor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * A plain dialog window without a title; HALF_FULL_STYLE leaves the width to the subclass (the
 * home promotion dialog spans the screen less its margins) on a transparent window background.
 */
public class BaseDialog extends Dialog {

    /** Told when a dialog is closed without its action (the exit recommend dialog's close and back). */
    public interface OnCancelCallback {
        void onCancel();
    }

    public enum Style {
        HALF_FULL_STYLE
    }

    public BaseDialog(Context context, Style style) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
