/*
 * A selectable category row. It inflates its own layout, shows a title chosen by its numeric type,
 * and reports that type to an OnTypeClickListener when tapped. Instances are built through create,
 * which sets the type and listener after construction. showSelected and showUnselected swap the
 * checkbox image, the background and the title's selected state together.
 */
package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.fennomex.camera.lite.materialugc.R

class CategoryItemView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    companion object {
        @JvmStatic
        fun create(context: Context, type: Long, clickListener: OnTypeClickListener): CategoryItemView {
            val itemView = CategoryItemView(context)
            itemView.type = type
            itemView.listener = clickListener
            return itemView
        }
    }

    private var titleView: TextView? = null
    private var checkboxView: ImageView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.mugc_layout_category_item, this)
        titleView = findViewById(R.id.item_title_view)
        checkboxView = findViewById(R.id.item_checkbox_view)

        // The handler reads type and listener at tap time, so it reports the values that create
        // assigned after construction.
        setOnClickListener {
            listener?.onTypeClick(type!!)
        }
    }

    var type: Long? = 800000
        private set(value) {
            field = value

            // Only the three listed type values change the title; any other value leaves the
            // previous text in place.
            when (field) {
                800000L -> titleView?.text = resources.getText(R.string.background)
                900000L -> titleView?.text = resources.getText(R.string.sticker)
                1000000L -> titleView?.text = resources.getText(R.string.status_title)
            }
        }

    var listener: OnTypeClickListener? = null

    fun showSelected() {
        checkboxView?.setImageDrawable(resources.getDrawable(R.drawable.checkbox_select_icon))
        background = resources.getDrawable(R.drawable.mugc_item_select_bg)
        titleView?.isSelected = true
    }

    fun showUnselected() {
        checkboxView?.setImageDrawable(resources.getDrawable(R.drawable.checkbox_no_select_icon))
        background = resources.getDrawable(R.drawable.mugc_item_no_select_bg)
        titleView?.isSelected = false
    }

    interface OnTypeClickListener {
        fun onTypeClick(type: Long)
    }
}
