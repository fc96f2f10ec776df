/*
 * Lists alignment options as icons in a RecyclerView and dims every row except the selected one. A
 * tap on a new row stores its position, rebinds all rows and reports that row's data value, not
 * its position, to TextAlignListener. toAlignType swaps codes 1 and 2 and maps any other value to
 * 0.
 */
package quanodor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.edit.R

class TextAlignAdapter(private val mContext: Context, private val mData: List<Int>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * -1 means no row is highlighted; callers can set it directly before the rows bind.
     */
    var selectedPosition = -1
    private var listener: TextAlignListener? = null

    fun setListener(selectTextAlignListener: TextAlignListener) {
        this.listener = selectTextAlignListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_text_align, parent, false)
        return AlignViewHolder(view)
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AlignViewHolder) {
            // Codes 0, 1 and 2 pick the icon; for any other value this block sets no image on the
            // holder.
            when (mData[position]) {
                 0 -> {
                     holder.ivAlign.setImageResource(R.drawable.story_align_left)
                }

                 1 -> {
                     holder.ivAlign.setImageResource(R.drawable.story_align_right)
                }

                 2 -> {
                     holder.ivAlign.setImageResource(R.drawable.story_align)
                }
            }

            // The selected row is fully opaque, and the others are drawn at 30% alpha.
            holder.ivAlign.alpha = if (selectedPosition == position) 1f else 0.3f

            holder.container.setOnClickListener {
                // Tapping the already selected row does nothing, so the listener only hears real
                // changes.
                if (selectedPosition != position) {
                    selectedPosition = position
                    notifyDataSetChanged()
                    listener?.selectTextAlign(mData[position])
                }
            }
        }
    }

    /**
     * For example, 1 becomes 2, 2 becomes 1, and 0 or 5 become 0.
     */
    fun toAlignType(alignment: Int): Int {
        return when (alignment) {
            1 -> 2
            2 -> 1
            else -> 0
        }
    }

    class AlignViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: FrameLayout = view.findViewById(R.id.mrl_align)
        val ivAlign: ImageView = view.findViewById(R.id.iv_align)
    }

    interface TextAlignListener {
        fun selectTextAlign(type: Int)
    }
}
