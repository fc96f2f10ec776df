/*
 * A title-less dialog built from the confirm layout, with an optional title, a message and two
 * buttons. Each button dismisses the dialog first and then calls its listener method. showDialog
 * shows it through DialogHelper.
 */
package defPackage;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ptu.photoeditor.R;

import quanodor.DialogHelper;

/** A message with two buttons; each dismisses the dialog and tells the listener. */
public class TipsDialog extends Dialog {

    public interface OnActionListener {
        void onNegativeClick();

        void onPositiveClick();
    }

    private final TextView positive;

    public TipsDialog(Context context, CharSequence message, String title, OnActionListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        TextView titleView = findViewById(R.id.tv_confirm_title);
        titleView.setText(title);
        // A null or empty title hides the title view, leaving only the message.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tv_confirm_message)).setText(message);
        positive = findViewById(R.id.tv_confirm_positive);
        // The listener is called without a null check, so it must not be null.
        findViewById(R.id.tv_confirm_negative).setOnClickListener(v -> {
            dismiss();
            listener.onNegativeClick();
        });
        positive.setOnClickListener(v -> {
            dismiss();
            listener.onPositiveClick();
        });
    }

    public void setPositiveText(String text) {
        positive.setText(text);
    }

    public void showDialog() {
        DialogHelper.showDialog(this);
    }
}
