/*
 * Packs the dialog's texts, type and button visibility into the fragment's argument Bundle, then
 * forwards each button press to an optional listener before the ConfirmDialogFragment base handles
 * it. The listener lives only in a field set through setListener, so it must be set on the same
 * instance that is shown.
 */
package defPackage;

import android.content.Context;
import android.os.Bundle;

import quanodor.ConfirmDialog;

/**
 * The tips dialog of the settings page: a ConfirmDialogFragment built from its arguments, which
 * also reports the button results to the listener set on it.
 */
public class CommonTipsDialog extends ConfirmDialogFragment {

    /**
     * Adds no methods of its own; it only narrows which OnButtonClickListener implementations
     * setListener accepts.
     */
    public interface Listener extends ConfirmDialog.OnButtonClickListener {
    }

    private Listener listener;

    /**
     * The Bundle keys are the same ones ConfirmDialog.newInstance writes, so both dialogs carry
     * their settings alike.
     */
    public static CommonTipsDialog newInstance(Context context, String title, String description, int type,
                                               String cancelText, String enableText, boolean showCancel, boolean showEnable) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("description", description);
        args.putInt("type", type);
        args.putString("cancelButtonText", cancelText);
        args.putString("enableButtonText", enableText);
        args.putBoolean("isCancelButtonVisible", showCancel);
        args.putBoolean("isEnableButtonVisible", showEnable);
        CommonTipsDialog dialog = new CommonTipsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The listener hears the press before the base class does; with no listener set, only the base
     * handles it.
     */
    @Override
    public void onNegativeClick(int type) {
        if (listener != null) {
            listener.onNegativeClick(type);
        }
        super.onNegativeClick(type);
    }

    @Override
    public void onPositiveClick(int type) {
        if (listener != null) {
            listener.onPositiveClick(type);
        }
        super.onPositiveClick(type);
    }
}
