/*
 * Builds its whole view in code when constructed: a centred vertical column with 20dp padding that
 * holds a default spinner and a centred text. setMessage fills that text, which starts empty.
 */
package quanodor;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small dialog with a spinner and a message. */
public class LoadingDialog extends Dialog {

    protected final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        // Has to run before setContentView, because a window feature can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = ScreenUtils.dp2px(context, 20f);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);
        setContentView(root);
        // A touch outside does not close the dialog, but it stays cancelable, so back can still
        // close it.
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }
}
