/*
 * Builds a small popup menu whose rows come from integer type codes and reports the tapped code
 * through onSelected. The constructor maps the codes to labels, and signPos picks which arrow
 * image is shown and where it is offset. The activity window starts dimming as soon as the popup
 * is constructed and brightens again on dismiss. showAtAnchor places the popup relative to a view
 * for the positions it handles.
 */
package quanodor

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.belsaren.quanodor.free.community.R
import com.fennomex.camera.base.DisplayUtils
import kotlinx.android.synthetic.main.dialog_home_report.view.*

class ReportPopupWindow(context: Context, private val signPos: Int, vararg types: Int) : PopupWindow(context) {
    var onSelected: ((Int) -> Unit)? = null

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_home_report, null)
        // types: 0 report, 1 follow, 2 unfollow, 3 delete
        val list = types.map {
            when (it) {
                0 -> {
                    context.getString(R.string.ugc_resource_report_entry)
                }
                1 -> {
                    context.getString(R.string.follow)
                }
                2 -> {
                    context.getString(R.string.un_follow)
                }
                3 -> {
                    context.getString(R.string.edit_delete)
                }
                else -> {
                    ""
                }
            }
        }
        contentView.rv_report_list?.run {
            val adapter = ReportItemAdapter()
            adapter.setData(list)
            adapter.onItemClickListener = { _, pos ->
                onSelected?.invoke(types[pos])
                dismiss()
            }
            this.adapter = adapter
        }
        val ivTopSign = contentView.iv_top_sign
        val ivLeftSign = contentView.iv_left_sign
        val ivRightSign = contentView.iv_right_sign
        // signPos: 0 left arrow, 1 right arrow, 2 top arrow at start, 3 top arrow further right
        when (signPos) {
            0 -> {
                ivLeftSign?.visibility = View.VISIBLE
                ivTopSign?.visibility = View.GONE
                ivRightSign?.visibility = View.GONE
            }
            1 -> {
                ivLeftSign?.visibility = View.GONE
                ivTopSign?.visibility = View.GONE
                ivRightSign?.visibility = View.VISIBLE
            }
            2 -> {
                ivLeftSign?.visibility = View.GONE
                ivTopSign?.visibility = View.VISIBLE
                ivRightSign?.visibility = View.GONE
                ((ivTopSign?.layoutParams) as RelativeLayout.LayoutParams).marginStart = DisplayUtils.dpToPx(context, 10f).toInt()
            }
            3 -> {
                ivLeftSign?.visibility = View.GONE
                ivTopSign?.visibility = View.VISIBLE
                ivRightSign?.visibility = View.GONE
                ((ivTopSign?.layoutParams) as? RelativeLayout.LayoutParams)?.marginStart = DisplayUtils.dpToPx(context, 110f).toInt()
                (contentView.rv_report_list?.layoutParams as? RelativeLayout.LayoutParams)?.marginEnd = DisplayUtils.dpToPx(context, 12f).toInt()
            }
        }

        this.contentView = contentView
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.isTouchable = true
        this.isOutsideTouchable = true
        // Focusable plus outside-touchable lets a touch outside the popup dismiss it.
        this.isFocusable = true
        this.contentView.isFocusableInTouchMode = true
        val drawable = ColorDrawable(0)
        this.setBackgroundDrawable(drawable)
        // This has an effect only when the context is an Activity; the dismiss listener below
        // undoes it.
        WindowDimHelper.animateWindowAlpha(context, 1f, 0.4f)
        this.setOnDismissListener {
            // 页面渐亮
            WindowDimHelper.animateWindowAlpha(context, 0.4f, 1f)
        }
    }

    fun showAtAnchor(v: View) {
        // Only signPos 1 and 3 are handled here; any other value shows nothing.
        when (signPos) {
            1 -> {
                val arr = IntArray(2)
                v.getLocationOnScreen(arr)
                // Places the popup's top-left corner 130dp left of the anchor's screen x, at the
                // anchor's top edge.
                showAtLocation(v, Gravity.NO_GRAVITY, arr[0] - DisplayUtils.dpToPx(v.context, 130f).toInt(), arr[1])
            }
            3 -> {
                // Drops the popup down below the anchor, aligned to the anchor's start.
                showAsDropDown(v)
            }
        }
    }


}
