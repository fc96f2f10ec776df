/*
 * Feeds a looping carousel of picture cards. getItemCount reports Int.MAX_VALUE, and each position
 * wraps onto the data list by modulo, so the entries repeat without end. Each card shows its
 * entry's image and description, hides the title, and reports the wrapped index to the click
 * listener. data must be non-empty, because the modulo by a size of zero throws.
 */
package quanodor

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennomex.camera.account.R

class SubscribePicAdapter(
    private val context: Context,
    private var data: List<ErrorInfo>,
    private val clickListener: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With 3 entries, position 7 maps to entry 1.
        val actualPosition = position % data.size
        val dataBean = data[actualPosition]
        
        if (holder is PicViewHolder) {
            holder.imageView.setImageResource(dataBean.iconRes)
            // A tap on the row reports its wrapped index.
            holder.itemView.setOnClickListener { clickListener(actualPosition) }
            
            // The title view is hidden on every bind.
            holder.titleView.visibility = View.GONE
            
            val description = dataBean.text
            val lineBreakIndex = description.indexOf("\n")
            
            // The first line, up to the break, becomes 15dp bold. Text with no break, or starting
            // with one, is shown as plain text.
            if (lineBreakIndex > 0 && lineBreakIndex < dataBean.text.length) {
                val spannableText = SpannableString(dataBean.text)
                // The size is 15dp converted to pixels for this context. Both spans cover index 0
                // up to the break, so for "Pro\nNo ads" the break is at 3 and only "Pro" is
                // styled.
                spannableText.setSpan(
                    AbsoluteSizeSpan(ScreenUtils.dpToPx(context, 15.0f)), 
                    0, 
                    lineBreakIndex, 
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableText.setSpan(
                    StyleSpan(Typeface.BOLD), 
                    0, 
                    lineBreakIndex, 
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                holder.descriptionView.text = spannableText
            } else {
                holder.descriptionView.text = dataBean.text
            }
        }
    }

    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates with the context passed to the constructor, not the parent's context.
        val view = LayoutInflater.from(context).inflate(R.layout.item_subcribe_pic, parent, false)
        return PicViewHolder(view)
    }

    class PicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_width_equal_height)
        val descriptionView: TextView = itemView.findViewById(R.id.tv_description)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
    }
}
