/*
 * Wraps CommonTipsDialog. newInstance builds a tips dialog only to copy its arguments onto a new
 * instance. The two click overrides pass the dialog type to up to two listeners before the base
 * class handles the click. A negative click goes to Callback.onDialogCancel and
 * Listener.onDialogAction; a positive one goes to Callback.onButtonClick and
 * Listener.handleSettingsAction.
 */
package defPackage;

import android.app.Activity;

/**
 * The camera's and the result pages' confirm dialog: the settings tips dialog telling its confirm
 * (with the dialog's type) and its cancel to the page, under the listener name each page implements.
 */
public class CommonDialog extends CommonTipsDialog {

    public interface Callback {
        void onButtonClick(int requestId);

        void onDialogCancel(int requestId);
    }

    public interface OnDialogClickListener {
        void onDialogClick(int dialogId);

        void onDialogCancel(int dialogId);
    }

    public interface Listener {
        void handleSettingsAction(int code);

        void onDialogAction(int code);
    }

    private Callback callback;

    private Listener actionListener;

    public static CommonDialog newInstance(Activity activity, String title, String description, int type,
                                           String cancelText, String confirmText, boolean showCancel, boolean showConfirm) {
        CommonDialog dialog = new CommonDialog();
        // Copying the arguments, rather than returning the tips dialog, keeps the result of this
        // subclass type so the overrides below run.
        dialog.setArguments(CommonTipsDialog.newInstance(activity, title, description, type, cancelText, confirmText,
                showCancel, showConfirm).getArguments());
        return dialog;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setListener(Listener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onNegativeClick(int type) {
        if (callback != null) callback.onDialogCancel(type);
        if (actionListener != null) actionListener.onDialogAction(type);
        // The listeners hear the click before the base class's own handling.
        super.onNegativeClick(type);
    }

    @Override
    public void onPositiveClick(int type) {
        if (callback != null) callback.onButtonClick(type);
        if (actionListener != null) actionListener.handleSettingsAction(type);
        super.onPositiveClick(type);
    }
}
