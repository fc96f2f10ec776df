/*
 * Single report-reason row that inflates its layout in the constructor, shows a title and a
 * checkbox, and reports taps as its type. It does not change its own look on click; the owner
 * calls showSelected or showUnselected to draw the state.
 */
package defPackage

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fennomex.camera.lite.materialugc.R

class ReportTypeView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var type: Int = 0
    var title: String? = null
        set(value) {
            // A null title is ignored, so the last non-null title stays shown.
            if (value != null) {
                field = value
                titleView?.text = value
            }
        }
    var itemClickListener: ((Int) -> Unit)? = null
    var gradientBg = R.drawable.choose_item_select_bg
    private var titleView: TextView? = null
    private var checkboxView: ImageView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.report_layout_choose_item, this)
        titleView = findViewById(R.id.item_title_view)
        checkboxView = findViewById(R.id.item_checkbox_view)
        // The listener is read at click time, so assigning it after construction still takes
        // effect.
        setOnClickListener {
            itemClickListener?.invoke(type)
        }
    }

    fun showSelected() {
        checkboxView?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.checkbox_select_icon))
        // A background id of zero or below falls back to the default selected drawable.
        setBackground(if (gradientBg <= 0) ContextCompat.getDrawable(context, R.drawable.choose_item_select_bg) else ContextCompat.getDrawable(context, gradientBg))
        titleView?.setTextColor(Color.WHITE)
    }

    fun showUnselected() {
        checkboxView?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.checkbox_no_select_icon))
        setBackground(ContextCompat.getDrawable(context, R.drawable.choose_item_no_select_bg))
        titleView?.setTextColor(0xFF9B9B9B.toInt())
    }

}
