package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout

/**
 * A row of tags that wraps onto further lines; its adapter (TagAdapterBase) inflates each tag into
 * it and binds it, again whenever the adapter's data changes.
 */
class TagLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FlexboxLayout(context, attrs) {

    private var adapter: TagAdapterBase? = null

    init {
        flexWrap = FlexWrap.WRAP
    }

    fun setAdapter(adapter: TagAdapterBase?) {
        this.adapter?.layout = null
        this.adapter = adapter
        adapter?.layout = this
        fill()
    }

    private fun fill() {
        removeAllViews()
        val tagAdapter = adapter ?: return
        for (i in 0 until tagAdapter.getCount()) {
            tagAdapter.createView(this)
            tagAdapter.bindView(getChildAt(childCount - 1), i)
        }
    }

    /** createView adds the tag's view to the parent it is given; bindView fills the i-th one. */
    abstract class TagAdapterBase {
        internal var layout: TagLayout? = null

        abstract fun getCount(): Int

        abstract fun createView(parent: ViewGroup)

        abstract fun bindView(itemView: View, i: Int)

        fun notifyDataChanged() {
            layout?.fill()
        }
    }
}
