/*
 * Drives the community search screen from a list holding a CommunityRecord of past keywords at
 * index 0 and a trend row holding the hot-word list. getItemViewType maps a record to 0 and a list
 * to 1, and createItemView builds a RecordHolder or TrendHolder for them. Each holder runs its own
 * nested adapter and routes keyword taps and deletions back through onKeywordClick and
 * updateRecords. Those two methods pass them on to the SearchKeywordListener.
 */
package quanodor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityRecord
import com.belsaren.quanodor.free.community.bean.CommunitySearchHotWord
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder

class CommunitySearchAdapter : BaseListAdapter<Any>() {

    private var listener: SearchKeywordListener? = null

    /**
     * Does nothing while the list is empty, so a record row appears only after setHotWords has
     * added the trend row. Otherwise an existing record is updated in place, or a new one is
     * inserted ahead of the trends.
     */
    fun setRecord(record: List<String>) {
        val item = getItem(0)
        item ?: return
        if (item is CommunityRecord) {
            item.keywords = record
            notifyItemChanged(0)
        } else {
            items.add(0, CommunityRecord(record))
            notifyItemInserted(0)
        }
    }

    fun setHotWords(hotWords: List<CommunitySearchHotWord>) {
        // Index 0 decides where the hot words go: on an empty list they are appended, a list
        // already there is replaced, and a record there has the old trend row at index 1 dropped
        // before appending. Example: [record, oldHot] becomes [record] and then [record,
        // hotWords].
        val hot = getItem(0)
        if (hot == null) {
            items.add(hotWords)
        } else if (hot is List<*>) {
            items.remove(hot)
            items.add(hotWords)
        } else {
            if (items.size >= 2) {
                items.removeAt(1)
            }
            items.add(hotWords)
        }
        notifyDataSetChanged()
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        val item = getItem(position)
        item ?: return
        when (viewHolder) {
            is RecordHolder -> viewHolder.bindRecord(item as CommunityRecord)
            is TrendHolder -> viewHolder.bindTrends(item as List<CommunitySearchHotWord>)
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when(viewType) {
            0 -> RecordHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.layout_community_search_record, parent, false))
            else -> TrendHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.layout_community_search_trend, parent, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when(getItem(position)) {
            is CommunityRecord -> 0
            is List<*> -> 1
            else -> super.getItemViewType(position)
        }
    }

    fun onKeywordClick(keyword: String) {
        listener?.onKeywordSelected(keyword)
    }

    /**
     * Receives the record adapter's keywords after a deletion; when none remain, the record row at
     * index 0 is dropped before the listener hears of the change.
     */
    fun updateRecords(afterKeywords: List<String>) {
        if (afterKeywords.isEmpty()) {
            items.removeAt(0)
            notifyItemRemoved(0)
        }
        listener?.onKeywordsChanged(afterKeywords)
    }

    fun setListener(listener: SearchKeywordListener) {
        this.listener = listener
    }

    /**
     * Lays past keywords out in a wrapping flexbox with transparent 8 dp spacing.
     */
    inner class RecordHolder(val adapter: CommunitySearchAdapter, itemView: View) : BaseViewHolder(itemView) {
        private val recyclerView = itemView.findViewById<RecyclerView>(R.id.recycler_record)
        private val mRecordAdapter by lazy { CommunitySearchRecordAdapter() }

        init {
            val layoutManager = FlexboxLayoutManager(itemView.context).apply {
                flexWrap = FlexWrap.WRAP
            }
            recyclerView.apply {
                this.layoutManager = layoutManager
                this.adapter = mRecordAdapter
                addItemDecoration(
                    SpaceItemDecoration(context, ContextCompat.getColor(context, R.color.transparent),
                        ScreenUtils.dp2px(context, 8f), ScreenUtils.dp2px(context, 8f)))
            }
        }

        fun bindRecord(record: CommunityRecord) {
            mRecordAdapter.apply {
                // The listener is set again on every bind, so taps and deletions in the nested
                // list are forwarded to the outer adapter's onKeywordClick and updateRecords.
                setListener(object : SearchKeywordListener {
                    override fun onKeywordSelected(keyword: String) {
                        adapter.onKeywordClick(keyword)
                    }
                    override fun onKeywordsChanged(afterKeywords: List<String>) {
                        adapter.updateRecords(afterKeywords)
                    }
                })
                setKeywords(record.keywords)
            }
        }
    }

    /**
     * Lists hot words in a vertical nested list fed by bindTrends.
     */
    inner class TrendHolder(val adapter: CommunitySearchAdapter, itemView: View) : BaseViewHolder(itemView) {
        private val recyclerView = itemView.findViewById<RecyclerView>(R.id.recycler_trend)
        private val mTrendAdapter by lazy { CommunitySearchTrendAdapter() }

        init {
            recyclerView.apply {
                this.layoutManager = LinearLayoutManager(context)
                this.adapter = mTrendAdapter
            }
        }

        fun bindTrends(hotWords: List<CommunitySearchHotWord>) {
            // Only onKeywordSelected is overridden here, forwarding taps on a hot word to
            // onKeywordClick.
            mTrendAdapter.setListener(object : SearchKeywordListener {
                override fun onKeywordSelected(keyword: String) {
                    adapter.onKeywordClick(keyword)
                }
            })
            mTrendAdapter.setHotWords(hotWords)
        }
    }
}
