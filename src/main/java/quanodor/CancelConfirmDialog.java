package quanodor;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.ptu.photoeditor.R;

/**
 * The guide shown after a moment is posted: "Got it" confirms (the caller stops showing it),
 * "Close" cancels (it may show again).
 */
public class CancelConfirmDialog extends Dialog {

    public interface CancelConfirmListener {
        void onCancel();

        void onConfirm();
    }

    private CancelConfirmListener listener;

    public CancelConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tv_confirm_title)).setText(R.string.square_upload_guide_title);
        ((TextView) findViewById(R.id.tv_confirm_message)).setText(R.string.square_upload_guide_message);
        TextView negative = findViewById(R.id.tv_confirm_negative);
        TextView positive = findViewById(R.id.tv_confirm_positive);
        negative.setText(R.string.square_upload_guide_close);
        positive.setText(R.string.square_upload_guide_ok);
        negative.setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
        });
        positive.setOnClickListener(v -> {
            if (listener != null) listener.onConfirm();
        });
    }

    public void setListener(CancelConfirmListener listener) {
        this.listener = listener;
    }
}
