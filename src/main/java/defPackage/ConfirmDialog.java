/*
 * Builds a ConfirmDialogFragment from the given texts and flags, and adds a two-method listener
 * that hears which button was pressed. newInstance writes the arguments; create is only another
 * name for it. Each press goes to the listener first, then to the base class, which closes the
 * dialog. The listener is a plain field, so it has to be set on the instance that is shown.
 */
package defPackage;

import android.content.Context;
import android.os.Bundle;

/**
 * The confirm dialog of the gallery and store pages: ConfirmDialogFragment built from the given
 * texts, telling its listener which button was pressed (with the dialog's type) before it closes.
 */
public class ConfirmDialog extends ConfirmDialogFragment {

    /**
     * Both callbacks receive the type passed at creation, so one listener can tell several dialogs
     * apart.
     */
    public interface Listener {
        void onConfirm(int type);

        void onCancel(int type);
    }

    private Listener listener;

    /**
     * confirmText and showConfirm go under the "enableButtonText" and "isEnableButtonVisible"
     * keys, the same keys CommonTipsDialog uses for its enable button.
     */
    public static ConfirmDialog newInstance(Context context, String title, String description, int type,
                                            String cancelText, String confirmText, boolean showCancel, boolean showConfirm) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("description", description);
        args.putInt("type", type);
        args.putString("cancelButtonText", cancelText);
        args.putString("enableButtonText", confirmText);
        args.putBoolean("isCancelButtonVisible", showCancel);
        args.putBoolean("isEnableButtonVisible", showConfirm);
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Calls newInstance with the same arguments.
     */
    public static ConfirmDialog create(Context context, String title, String description, int type,
                                       String cancelText, String confirmText, boolean showCancel, boolean showConfirm) {
        return newInstance(context, title, description, type, cancelText, confirmText, showCancel, showConfirm);
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The positive button maps to onConfirm; with a null listener only the base class acts.
     */
    @Override
    public void onPositiveClick(int type) {
        if (listener != null) {
            listener.onConfirm(type);
        }
        super.onPositiveClick(type);
    }

    /**
     * The negative button maps to onCancel, before the base handling.
     */
    @Override
    public void onNegativeClick(int type) {
        if (listener != null) {
            listener.onCancel(type);
        }
        super.onNegativeClick(type);
    }
}
