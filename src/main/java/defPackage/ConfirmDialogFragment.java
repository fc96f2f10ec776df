/*
 * Hosts a ConfirmDialog inside a DialogFragment and passes its button clicks to a
 * ButtonResultListener taken from the hosting activity. The dialog's text, type and button
 * visibility come from the fragment arguments. Each click first notifies the listener with the
 * dialog type, then removes the fragment, then tells a BaseActivity host that the dialog closed.
 * Showing and removing use commits that allow state loss, so they do not throw after the activity
 * has saved its state.
 */
package defPackage;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennomex.camera.base.BaseActivity;

import quanodor.ConfirmDialog;

public class ConfirmDialogFragment extends DialogFragment implements ConfirmDialog.OnButtonClickListener {
    private ButtonResultListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement ButtonResultListener, the cast throws and the
        // exception is ignored. The listener then stays null and clicks only dismiss. Only the
        // first attach sets the listener; one that is already set is kept.
        try {
            if (listener == null) {
                listener = (ButtonResultListener) activity;
            }
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are read by fixed keys. A missing boolean reads as false, which hides that
        // button, and a missing type reads as 0.
        Bundle arg = getArguments();
        String title = arg.getString("title");
        String description = arg.getString("description");
        int paramType = arg.getInt("type");
        String negativeText = arg.getString("cancelButtonText");
        String enableTitle = arg.getString("enableButtonText");
        Boolean isShowCancel = arg.getBoolean("isCancelButtonVisible");
        Boolean isShowEnable = arg.getBoolean("isEnableButtonVisible");

        return new ConfirmDialog(getContext(), this, title, description, paramType, negativeText, enableTitle, isShowCancel, isShowEnable);
    }

    @Override
    public void onNegativeClick(int type) {
        if (listener != null) {
            listener.onNegative(type);
        }
        dismissSelf();
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof BaseActivity)) {
            return;
        }
        ((BaseActivity)activity).onDialogClosed();
    }

    @Override
    public void onPositiveClick(int type) {
        if (listener != null) {
            listener.onPositive(type);
        }
        dismissSelf();
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof BaseActivity)) {
            return;
        }
        ((BaseActivity)activity).onDialogClosed();
    }

    /**
     * Removal is committed with state loss allowed, so a click after onSaveInstanceState does not
     * throw. With no activity, nothing is removed.
     */
    private void dismissSelf() {
        if (getActivity() == null) {
            return;
        }
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .commitAllowingStateLoss();
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // Adds the fragment through its own transaction instead of super.show. An
        // IllegalStateException is dropped, so a show after the state has been saved is silently
        // skipped.
        try {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            //ignore
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Tries the normal show first. If that throws, the same transaction is committed with
        // state loss allowed, and -1 is returned only when both attempts throw.
        try {
            return super.show(transaction, tag);
        } catch (IllegalStateException e) {
            try {
                return transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e1) {
                //ignore
            }
        }
        return -1;
    }

    public interface ButtonResultListener {
        void onPositive(int type);

        void onNegative(int type);
    }
}
