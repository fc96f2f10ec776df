/*
 * Shows a section header string in its single text view; if the layout has no such view, setTitle
 * does nothing.
 */
package quanodor

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.gallery.R

class TitleViewHolder(mItemView: View) : RecyclerView.ViewHolder(mItemView) {
    private val titleView = itemView.findViewById<TextView>(R.id.titleView)

    fun setTitle(title: String) {
        titleView?.text = title
    }
}
