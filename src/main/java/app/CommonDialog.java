package app;

import android.app.Activity;

import defPackage.CommonTipsDialog;

/**
 * The camera screen's confirm dialog: the settings tips dialog whose confirm asks the listener
 * to act on the dialog's type (handleSettingsAction) and whose cancel tells it the type was
 * declined (onDialogAction).
 */
public class CommonDialog extends CommonTipsDialog {

    public interface Listener {
        void handleSettingsAction(int code);

        void onDialogAction(int code);
    }

    public static CommonDialog newInstance(Activity activity, String title, String description, int type,
                                           String cancelText, String confirmText, boolean showCancel, boolean showConfirm) {
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(CommonTipsDialog.newInstance(activity, title, description, type, cancelText, confirmText,
                showCancel, showConfirm).getArguments());
        return dialog;
    }

    private Listener actionListener;

    public void setListener(Listener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onNegativeClick(int type) {
        if (actionListener != null) actionListener.onDialogAction(type);
        super.onNegativeClick(type);
    }

    @Override
    public void onPositiveClick(int type) {
        if (actionListener != null) actionListener.handleSettingsAction(type);
        super.onPositiveClick(type);
    }
}
