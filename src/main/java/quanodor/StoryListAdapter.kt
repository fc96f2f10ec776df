/*
 * Shows Story items with a fixed cell size that is computed once, when the adapter is created. It
 * supports partial rebinds that only refresh a cell's selection. A full bind copies showSelection
 * into the holder before binding the story and the click listener. Changing showSelection
 * therefore affects only cells bound after the change.
 */
package quanodor

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.bean.Story
import com.ellevan.edit.R
import com.fennomex.camera.base.BaseListAdapter

internal class StoryListAdapter : BaseListAdapter<Story>() {

    private var itemClickListener: ((position: Int) -> Unit)? = null
    private var showSelection: Boolean = false
    /**
     * Screen width minus three 14dp gaps, halved. For a 1080px screen at density 3 this gives
     * (1080 - 42 * 3) / 2 = 477px, and the height below is 477 * 1.8 = 858px.
     */
    private var itemWidth = ((ScreenUtils.getScreenWidth(AppContext.getContext()) - ScreenUtils.dp2px(AppContext.getContext(), 14f)
            * 3) / 2).toInt()
    private var itemHeight = (itemWidth * 1.8).toInt()

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return createStoryViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        bindStoryViewHolder(holder, position, payloads)
    }

    fun setItemClickListener(listener: ((position: Int) -> Unit)?) {
        this.itemClickListener = listener
    }

    fun setShowSelection(showSelection: Boolean) {
        this.showSelection = showSelection
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        if (viewHolder is StoryViewHolder) {
            (getItem(position) as Story?)?.let {
                viewHolder.choiceVisible = showSelection
                viewHolder.bind(it, position, itemClickListener, true)
            }
        }
    }

    private fun bindStoryViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the first payload is read, and only a Story payload updates the selection. Any
        // other first payload does nothing. An empty payload list falls through to the base
        // adapter's full bind.
        if (viewHolder is StoryViewHolder && !payloads.isNullOrEmpty()) {
            val item = payloads[0]
            if (item is Story) {
                viewHolder.updateSelection(item)
            }
        } else {
            super.onBindViewHolder(viewHolder, position, payloads)
        }
    }

    private fun createStoryViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {
        val itemView = getLayoutInflater(parent.context).inflate(R.layout.item_home_story_template, parent, false)
        itemView.layoutParams.width = itemWidth
        itemView.layoutParams.height = itemHeight
        return StoryViewHolder(itemView)
    }
}
