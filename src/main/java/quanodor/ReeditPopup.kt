/*
 * Shows a small drop-down menu under a given view with a re-edit action and a cancel action, each
 * forwarding to an optional callback. It dims the window while the menu is open. A new PopupWindow
 * is built on each showMenu call, and the popupWindow field holds it until it is dismissed.
 */
package quanodor

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.isVisible
import com.belsaren.quanodor.free.community.R

class ReeditPopup {

    private var popupWindow: PopupWindow? = null

    var onReedit: (() -> Unit)? = null

    var onReeditCancel: (() -> Unit)? = null

    /**
     * When false, both the divider and the re-edit entry are hidden, leaving only cancel.
     */
    var showDivider = false

    fun showMenu(v: View) {
        val context = v.context
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_home_reedit, null)
        // Each handler dismisses first, so the dismiss listener restores brightness before the
        // callback runs.
        contentView?.findViewById<TextView>(R.id.tv_reedit)?.setOnClickListener {
            popupWindow?.dismiss()
            onReedit?.invoke()
        }
        contentView?.findViewById<TextView>(R.id.tv_reedit_cancel)?.setOnClickListener {
            popupWindow?.dismiss()
            onReeditCancel?.invoke()
        }
        if (!showDivider) {
            contentView?.findViewById<View>(R.id.v_line)?.isVisible = false
            contentView?.findViewById<TextView>(R.id.tv_reedit)?.isVisible = false
        }
        // The last argument makes the popup focusable, so outside touches and back dismiss it.
        popupWindow = PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isTouchable = true
            // Clearing the field here makes a later dismiss() a no-op, and it undoes the dim
            // applied after showing.
            setOnDismissListener {
                popupWindow = null
                WindowDimHelper.animateWindowAlpha(context, 0.4f, 1f)
            }
            showAsDropDown(v)
            WindowDimHelper.animateWindowAlpha(context, 1f, 0.4f)
        }
    }

    fun dismiss() {
        popupWindow?.dismiss()
    }
}
