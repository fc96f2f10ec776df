/*
 * Lists templates for one horizontal row. Each item gets a fixed width, and the selected index is
 * passed into each bind so holders can mark the selection.
 */
package quanodor

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ptu.photoeditor.R
import com.fennomex.camera.base.BaseListAdapter

class HomeTemplateAdapter(
    private val templateClickListener: (Int, Int) -> Unit
) : BaseListAdapter<StickerInfo>() {

    /**
     * Read on every bind, so rows must be rebound to show a new selection.
     */
    var selectedIndex = RecyclerView.NO_POSITION
    var itemWidth = 0
    var itemHeight = 0

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return createTemplateHolder(parent, viewType)
    }

    /**
     * itemWidth and itemHeight are read when a holder is created, so they must be set before the
     * first layout. With the default 0, items get zero width. Height always matches the parent.
     */
    fun createTemplateHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        val itemView = getLayoutInflater(parent.context)
            .inflate(R.layout.item_home_template, parent, false)
        itemView.layoutParams.width = itemWidth
        itemView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        return TemplateViewHolder(itemView, templateClickListener, itemWidth, itemHeight)
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        if (viewHolder is TemplateViewHolder) {
            getItem(position)?.let {
                viewHolder.bind(it, selectedIndex, position)
            }
        }
    }
}
