/*
 * Builds a new PopupWindow on each show call, places it beside the anchor view in screen
 * coordinates, and dims the host window while it is open. The dismiss listener clears the stored
 * popup and animates the alpha back. Delete runs deleteCallback before dismissing.
 */
package quanodor

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.belsaren.quanodor.free.community.R
import com.fennomex.camera.base.DisplayUtils

class DeletePopup {

    private var popupWindow: PopupWindow? = null
    var deleteCallback: (() -> Unit)? = null

    fun show(v: View) {
        val contentView = LayoutInflater.from(v.context).inflate(R.layout.dialog_detail_delete, null)
        contentView?.findViewById<TextView>(R.id.tv_delete)?.setOnClickListener {
            deleteCallback?.invoke()
            popupWindow?.dismiss()
        }
        // UNSPECIFIED specs give measuredWidth before the popup is shown, which xOff needs.
        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        // Place the popup to the left of the anchor, slightly above it
        val xOff = (location[0] - contentView.measuredWidth)
        val yOff = (location[1] - DisplayUtils.dpToPx(v.context, 12f).toInt())
        // The final true makes the popup focusable, so outside touches and back dismiss it.
        popupWindow = PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
        popupWindow?.setBackgroundDrawable(ColorDrawable(0))
        popupWindow?.isOutsideTouchable = true
        popupWindow?.isTouchable = true
        popupWindow?.contentView?.isFocusableInTouchMode = true
        popupWindow?.setOnDismissListener {
            popupWindow = null
            // Reverses the dim set in show, from 0.4 back to 1.
            WindowDimHelper.Companion.animateWindowAlpha(v.context, 0.4f, 1f)
        }
        // NO_GRAVITY makes xOff and yOff absolute offsets from the screen's top-left.
        popupWindow?.showAtLocation(v, Gravity.NO_GRAVITY, xOff, yOff)
        WindowDimHelper.Companion.animateWindowAlpha(v.context, 1f, 0.4f)
    }

}
