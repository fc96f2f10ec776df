/*
 * A non-cancelable confirm dialog with a title, a description and two buttons, each running an
 * optional action before closing. Each setter writes the view if it exists and also stores the
 * value. onViewCreated later applies the stored values that are not empty, so setters work before
 * or after the view is created. showInActivity dims the host window from alpha 1 to 0.4 before
 * showing, and onDismiss animates it back.
 */
package quanodor

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.belsaren.quanodor.free.community.R

class ConfirmDialogFragment : DialogFragment() {
    private var title = ""
    private var description = ""
    private var confirmText = ""
    private var cancelText = ""
    private var boldConfirm = false
    private var boldCancel = false
    /**
     * Run just before dismiss when the matching button is tapped; the back key dismisses without
     * running either.
     */
    var cancelAction: (() -> Unit)? = null
    var confirmAction: (() -> Unit)? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The title is removed and the window made full width, centered and transparent, so the
        // inflated layout supplies all of the look.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.let {
            it.decorView.setPadding(0, 0, 0, 0)
            val attributes = it.attributes
            attributes.windowAnimations = R.style.Animation_Design_BottomSheetDialog
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.gravity = Gravity.CENTER
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Outside touches and the default back handling do not close it; the key listener below
        // closes on back instead.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissAllowingStateLoss()
            }
            // Returning true consumes every key event, not only back.
            true
        })
        return inflater.inflate(R.layout.dialog_as_templete, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tv_i_know).setOnClickListener {
            confirmAction?.invoke()
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            cancelAction?.invoke()
            dismiss()
        }

        // An empty stored value leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            requireView().findViewById<TextView>(R.id.tv_title)?.text = title
        }

        if (!TextUtils.isEmpty(description)) {
            requireView().findViewById<TextView>(R.id.tv_desc)?.text = description
        }

        if (!TextUtils.isEmpty(confirmText)) {
            requireView().findViewById<TextView>(R.id.tv_i_know)?.let {
                it.text = confirmText
                // Boldness is applied only together with non-empty text, so a bold flag with empty
                // text has no effect here.
                it.paint?.isFakeBoldText = boldConfirm
            }
        }

        if (!TextUtils.isEmpty(cancelText)) {
            requireView().findViewById<TextView>(R.id.tv_cancel)?.let {
                it.text = cancelText
                it.paint?.isFakeBoldText = boldCancel
            }
        }
    }

    fun setTitle(title: String) {
        // view is null before onCreateView, so then only the stored field takes effect, through
        // onViewCreated.
        view?.findViewById<TextView>(R.id.tv_title)?.text = title
        this.title = title
    }

    fun setDescription(content: String) {
        view?.findViewById<TextView>(R.id.tv_desc)?.text = content
        this.description = content
    }

    fun setConfirmText(text: String, isBold : Boolean) {
        val confirmView = view?.findViewById<TextView>(R.id.tv_i_know)
        confirmView?.text = text
        confirmView?.paint?.isFakeBoldText = isBold
        this.confirmText = text
        this.boldConfirm = isBold
    }

    fun setCancelText(text: String, isBold : Boolean) {
        val cancelView = view?.findViewById<TextView>(R.id.tv_cancel)
        cancelView?.text = text
        cancelView?.paint?.isFakeBoldText = isBold
        this.cancelText = text
        this.boldCancel = isBold
    }

    fun showInActivity(act: FragmentActivity) {
        // The dim starts before show, and any exception thrown by show is caught and ignored.
        WindowDimHelper.animateWindowAlpha(act, 1f, 0.4f)
        try {
            show(act.supportFragmentManager, "agree")
        } catch (e: Exception) {
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Restores the dim from showInActivity, and only while the fragment is still attached to
        // an activity.
        activity?.let {
            WindowDimHelper.animateWindowAlpha(it, 0.4f, 1f)
        }
    }
}
