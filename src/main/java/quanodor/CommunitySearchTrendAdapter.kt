/*
 * setHotWords copies the given list into the adapter's own list and refreshes every row, so later
 * changes to the caller's list are not shown until the next call. The listener is read when a row
 * is tapped, so taps made before setListener go nowhere. The rank shown is the position plus one,
 * so the third entry shows 3.
 */
package quanodor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunitySearchHotWord

/** The hot words of the search page, ranked from 1; a tap picks the word. */
class CommunitySearchTrendAdapter : RecyclerView.Adapter<CommunitySearchTrendAdapter.TrendViewHolder>() {

    private val hotWords = ArrayList<CommunitySearchHotWord>()

    private var listener: SearchKeywordListener? = null

    fun setHotWords(list: List<CommunitySearchHotWord>) {
        hotWords.clear()
        hotWords.addAll(list)
        notifyDataSetChanged()
    }

    fun setListener(listener: SearchKeywordListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrendViewHolder {
        return TrendViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_community_search_trend, parent, false))
    }

    override fun getItemCount(): Int = hotWords.size

    override fun onBindViewHolder(holder: TrendViewHolder, position: Int) {
        // A null word shows as an empty row, and tapping that row passes an empty string to the
        // listener.
        val word = hotWords[position].getWord().orEmpty()
        holder.rankView.text = (position + 1).toString()
        holder.wordView.text = word
        // The click handler is replaced on every bind, so a recycled row sends the word it
        // currently shows.
        holder.itemView.setOnClickListener { listener?.onKeywordSelected(word) }
    }

    class TrendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rankView: TextView = itemView.findViewById(R.id.tv_trend_rank)
        val wordView: TextView = itemView.findViewById(R.id.tv_trend_word)
    }
}
