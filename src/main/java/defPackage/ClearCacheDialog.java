/*
 * A DialogFragment that inflates its layout and wires two text buttons. Confirm passes the check
 * box state to the listener set by setConfirmListener, and each button closes the dialog.
 */
package defPackage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.ptu.photoeditor.R;

/**
 * Asks before the cache is cleared; the check box adds the downloaded materials to what is
 * deleted. Cancel only closes it.
 */
public class ClearCacheDialog extends DialogFragment {

    public interface ConfirmListener {
        void onConfirm(boolean includingMaterials);
    }

    /**
     * This is not kept in the fragment's arguments. After the fragment is recreated it stays null
     * until set again, and confirm then only closes.
     */
    private ConfirmListener confirmListener;

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_clear_cache, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CheckBox materials = view.findViewById(R.id.cb_clear_materials);
        view.findViewById(R.id.tv_clear_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(R.id.tv_clear_confirm).setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onConfirm(materials.isChecked());
            }
            // Allowing state loss lets the dialog close even after the host has saved its state,
            // where a plain dismiss would throw.
            dismissAllowingStateLoss();
        });
    }
}
