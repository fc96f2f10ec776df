/*
 * Looks up the delete button, position label and cover image of a selected-picture row once, when
 * the holder is built; SelectedMediaAdapter binds them, and each getter returns null if the layout
 * lacks that id.
 */
package quanodor

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.gallery.R

class SelectedMediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val deleteView = itemView.findViewById<ImageView>(R.id.iv_delete)
    private val indicatorView = itemView.findViewById<TextView>(R.id.tv_indicator)
    private val coverView = itemView.findViewById<ImageView>(R.id.iv_album_cover)

    fun getDeleteView(): ImageView? = deleteView
    fun getIndicatorView(): TextView? = indicatorView
    fun getCoverView(): ImageView? = coverView
}
