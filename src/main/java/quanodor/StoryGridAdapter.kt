/*
 * Shows Story items in a LoadMoreAdapter, inflating each cell from the home story template and
 * forwarding clicks by position through StoryViewHolder. Set itemWidth and itemHeight before any
 * views are created. Their values are copied into each new cell's layout params, and the default 0
 * gives zero-sized cells.
 */
package quanodor

import android.view.ViewGroup
import com.ellevan.bean.Story
import com.ellevan.edit.R
import com.fennomex.camera.base.LoadMoreAdapter

internal class StoryGridAdapter: LoadMoreAdapter<Story>() {

    private var itemClickListener: ((position: Int) -> Unit)? = null

    var itemWidth = 0
    var itemHeight = 0

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return createStoryViewHolder(parent, viewType)
    }

    fun setItemClickListener(listener: ((position: Int) -> Unit)?) {
        this.itemClickListener = listener
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        if (viewHolder is StoryViewHolder) {
            // getItem can return null, and such a position is left unbound.
            getItem(position)?.let {
                viewHolder.bind(it, position, itemClickListener)
            }
        }
    }

    private fun createStoryViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {
        val itemView = getLayoutInflater(parent.context).inflate(R.layout.item_home_story_template, parent, false)
        itemView.layoutParams.width = itemWidth
        itemView.layoutParams.height = itemHeight
        return StoryViewHolder(itemView)
    }
}
