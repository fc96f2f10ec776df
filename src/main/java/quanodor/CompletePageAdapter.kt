package quanodor

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ptu.photoeditor.R
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import com.fennomex.camera.base.LoadMoreAdapter

/**
 * The head card (type 1792) shows the result and its share targets. The feed's material, post
 * and ad cards are not built yet: other types get an empty row.
 */
class CompletePageAdapter(private val presenter: SaveResultPresenter) :
    LoadMoreAdapter<FeedBean>() {

    private var headNotified = false

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        bindItemWithPayloads(holder as BaseViewHolder, position, payloads)
    }

    fun addItems(data: List<FeedBean>) {
        // Start is measured before the add. E.g. with itemCount 3, adding 2 notifies positions 2
        // and 3.
        val start = getItemCount() - 1
        items.addAll(data)
        notifyItemRangeChanged(start, data.size)
        // The head at 0 is rebound once, on the first batch, because its binding depends on
        // items.size > 1.
        if (!headNotified) {
            notifyItemChanged(0)
            headNotified = true
        }
    }

    override fun getItemViewType(position: Int): Int {
        var viewType = super.getItemViewType(position)
        // Base type 1 is refined by the feed item's own type. A null item keeps 1.
        if (viewType == 1) {
            viewType = (getItem(position) as FeedBean?)?.getType() ?: 1
        }
        return viewType
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        val item = (getItem(position) as FeedBean?) ?: return
        if (viewHolder is ShareCardHolder) {
            viewHolder.bindData(items.size > 1)
        }
    }

    fun bindItemWithPayloads(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if (position == 0 && holder is ShareCardHolder) {
            // Without payloads the full bind from super is all. Only payloads[0] is read: "remove"
            // hides the watermark, anything else applies the VIP style.
            if (payloads.isEmpty()) return
            if (payloads[0] == "remove") {
                holder.hideWatermarkViews()
            } else {
                holder.applyVipStyle()
            }
        }
    }

    /**
     * Unknown view types get an empty row.
     */
    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val context = parent.context
        val layoutInflater = getLayoutInflater(context)
        // 1792: page head
        return when (viewType) {
            1792 -> {
                val inflate = layoutInflater.inflate(R.layout.item_complete_page_head, parent, false)
                ShareCardHolder(inflate, presenter)
            }
            else -> BlankViewHolder(View(context))
        }
    }

    fun insertItem(feedBean: FeedBean, index: Int) {
        items.add(index, feedBean)
        notifyItemInserted(index)
    }

    fun replaceOrInsertItem(feedBean: FeedBean, index: Int) {
        // An ad (type 768) at index is overwritten. Any other item is pushed down by the insert.
        val item = getItem(index) as FeedBean?
        if (item != null && item.getType() == 768) {
            items[index] = feedBean
        } else {
            items.add(index, feedBean)
        }
        notifyItemRangeChanged(index, 1)
    }
}
