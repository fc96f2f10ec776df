package defPackage

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * Base of the recommendation dialogs: inflates the layout that getLayoutId names and tells a
 * DismissListener when the dialog goes away.
 */
abstract class BaseDialogFragment : DialogFragment() {

    interface DismissListener {
        fun onDismiss()
    }

    private var dismissListener: DismissListener? = null

    abstract fun getLayoutId(): Int

    fun setDismissListener(listener: DismissListener?) {
        dismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss()
    }
}
