package quanodor

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A confirmation dialog (title, message, a positive and a negative button) built step by step and
 * shown as a DialogFragment; the positive listener runs when the positive button is pressed.
 * The builder and its listener live only in memory: a dialog that the system restores after a
 * rotation or a process restart closes itself, and the user asks again.
 */
class DialogBuilder private constructor() {
    private var title: String? = null
    private var message: String? = null
    private var negativeText: String? = null
    private var cancelable = true
    private var positiveListener: View.OnClickListener? = null

    fun setTitle(title: String) = apply { this.title = title }

    fun setMessage(message: String) = apply { this.message = message }

    fun setPositiveListener(listener: View.OnClickListener) = apply { positiveListener = listener }

    fun setNegativeText(text: String) = apply { negativeText = text }

    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun build() = this

    fun show(manager: FragmentManager, tag: String?) {
        val fragment = ConfirmFragment()
        fragment.builder = this
        fragment.isCancelable = cancelable
        fragment.show(manager, tag)
    }

    class ConfirmFragment : DialogFragment() {
        internal var builder: DialogBuilder? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (builder == null) dismissAllowingStateLoss()
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val b = builder ?: DialogBuilder()
            return AlertDialog.Builder(requireContext())
                .setTitle(b.title)
                .setMessage(b.message)
                .setPositiveButton(android.R.string.ok) { _, _ -> b.positiveListener?.onClick(null) }
                .setNegativeButton(b.negativeText ?: getString(android.R.string.cancel), null)
                .create()
        }
    }

    companion object {
        fun create() = DialogBuilder()
    }
}
