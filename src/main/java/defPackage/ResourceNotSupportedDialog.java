/*
 * Shows a centered, full-width notice with a title image, a description, and confirm and close
 * buttons, and reports how it was closed through ResourceDialogListener. Confirm calls onConfirm;
 * close or back calls onClose. Button clicks pass through ClickUtils to filter repeated taps
 * before the dialog is dismissed.
 */
package defPackage;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.widget.R;

import quanodor.DialogHelper;

public class ResourceNotSupportedDialog extends Dialog implements View.OnClickListener {

    private ResourceDialogListener listener;

    private ImageView titleImage;
    private TextView descView;

    public ResourceNotSupportedDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.resource_not_support_dialog_layout);
        // The window is configured after setContentView and before the views are bound.
        configureWindow();
        bindViews();
    }

    private void bindViews() {
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
        descView = findViewById(R.id.desc_view);
        titleImage = findViewById(R.id.img_title);
    }

    public void setDescription(int resId) {
        // The views are looked up in the constructor, so these setters work from construction on.
        // The guard only skips when the layout lacks the view.
        if (descView != null) {
            descView.setText(resId);
        }
    }

    public void setTitleImage(int resId) {
        if (titleImage != null) {
            titleImage.setImageResource(resId);
        }
    }

    private void configureWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        window.setWindowAnimations(R.style.square_moment_report_dialog_style);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Back still cancels the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm_btn) {
            // A click that ClickUtils refuses returns before dismissDialog, so the dialog stays
            // open. Any other id is not handled and just dismisses.
            if (!ClickUtils.canClick()) {
                return;
            }
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (id == R.id.close_btn) {
            if (!ClickUtils.canClick()) {
                return;
            }
            if (listener != null) {
                listener.onClose();
            }
        }
        DialogHelper.dismissDialog(this);
    }

    @Override
    public void onBackPressed() {
        // super cancels and closes the dialog because it is cancelable, then the listener gets
        // onClose, as with the close button.
        super.onBackPressed();
        if (listener != null) {
            listener.onClose();
        }
    }

    public void setListener(ResourceDialogListener listener) {
        // With no listener set, clicks only dismiss the dialog.
        this.listener = listener;
    }

    public interface ResourceDialogListener {
        void onConfirm();
        void onClose();
    }
}
