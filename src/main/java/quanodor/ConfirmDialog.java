/*
 * The constructor does all the wiring: it inflates the content without a window title, applies the
 * texts and the button visibility, and makes both buttons call the listener with the same type.
 * One listener can therefore tell several dialogs apart by that type. Neither button dismisses the
 * dialog here.
 */
package quanodor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ptu.photoeditor.R;

/**
 * Two-button confirm dialog. Each button reports the dialog's type to the listener; a button whose
 * flag is false is hidden, and an empty text keeps the layout's own.
 */
public class ConfirmDialog extends Dialog {

    public interface OnButtonClickListener {
        void onNegativeClick(int type);

        void onPositiveClick(int type);
    }

    public ConfirmDialog(Context context, OnButtonClickListener listener, String title, String description, int type,
                         String negativeText, String positiveText, Boolean showNegative, Boolean showPositive) {
        super(context);
        // This must run before setContentView, because Android rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tv_confirm_title)).setText(title);
        ((TextView) findViewById(R.id.tv_confirm_message)).setText(description);
        TextView negative = findViewById(R.id.tv_confirm_negative);
        TextView positive = findViewById(R.id.tv_confirm_positive);
        // A null or empty text leaves the layout's text in place.
        if (negativeText != null && !negativeText.isEmpty()) {
            negative.setText(negativeText);
        }
        if (positiveText != null && !positiveText.isEmpty()) {
            positive.setText(positiveText);
        }
        // Only Boolean.TRUE shows a button, so null hides it just as false does.
        negative.setVisibility(Boolean.TRUE.equals(showNegative) ? View.VISIBLE : View.GONE);
        positive.setVisibility(Boolean.TRUE.equals(showPositive) ? View.VISIBLE : View.GONE);
        // The type is captured at construction, so each tap reports the value given here.
        negative.setOnClickListener(v -> listener.onNegativeClick(type));
        positive.setOnClickListener(v -> listener.onPositiveClick(type));
    }
}
