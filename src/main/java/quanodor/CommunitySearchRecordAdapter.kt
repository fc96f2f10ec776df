/*
 * Shows saved search keywords as chips, each with its text and a delete button, from a private
 * copy of the list it is given. Tapping the text reports that keyword to the listener. Tapping
 * delete removes the keyword, redraws every chip and hands the remaining list to the listener's
 * onKeywordsChanged.
 */
package quanodor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.belsaren.quanodor.free.community.R

class CommunitySearchRecordAdapter : RecyclerView.Adapter<CommunitySearchRecordAdapter.RecordViewHolder>() {

    private val keywords = ArrayList<String>()

    private var listener: SearchKeywordListener? = null

    fun setKeywords(list: List<String>) {
        this.keywords.clear()
        this.keywords.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The index is the position captured at bind time; the full refresh rebinds every row, so
     * later delete clicks get current positions.
     */
    private fun removeKeyword(index: Int) {
        if (keywords.isNotEmpty()) {
            keywords.removeAt(index)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
        return RecordViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_community_search_record_item, parent, false))
    }

    override fun getItemCount(): Int {
        return keywords.size
    }

    override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
        val key = keywords[position]
        holder.apply {
            tvText.text = key
            tvText.setOnClickListener {
                listener?.onKeywordSelected(key)
            }
            deleteButton.setOnClickListener {
                removeKeyword(position)
                // Passes the internal list itself, already shortened, so an empty list here means
                // the last keyword was just removed.
                listener?.onKeywordsChanged(keywords)
            }
            val params = tvText.layoutParams as ViewGroup.LayoutParams
            // Lets each chip grow to fill leftover space in its flexbox line.
            if (params is FlexboxLayoutManager.LayoutParams) {
                params.flexGrow = 1f
            }
        }
    }

    fun setListener(listener: SearchKeywordListener) {
        this.listener = listener
    }

    inner class RecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvText = itemView.findViewById<TextView>(R.id.record_text)
        val deleteButton = itemView.findViewById<ImageView>(R.id.record_delete)
    }
}
