/*
 * Wraps a two-button AlertDialog in a DialogFragment so the host can show it and hook the confirm
 * click beforehand.
 */
package defPackage

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ptu.photoeditor.R

/** Asks before leaving a result page: confirm leaves (the confirm listener is told), cancel stays. */
open class ExitEditDialog : DialogFragment() {

    /**
     * Stays null unless set, in which case confirm just closes the dialog.
     */
    private var confirmListener: View.OnClickListener? = null

    fun setOnConfirmListener(listener: View.OnClickListener?) {
        confirmListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The positive button view is fetched and passed on because the builder's callback
        // supplies the dialog rather than a clicked view.
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.exit_edit_message)
            .setNegativeButton(R.string.camera_internal_cancel, null)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                confirmListener?.onClick((dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
            }
            .create()
    }

    companion object {
        @JvmStatic
        fun newInstance(): ExitEditDialog = ExitEditDialog()
    }
}
