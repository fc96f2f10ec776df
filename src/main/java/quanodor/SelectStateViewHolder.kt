/*
 * Holds the icon, check and cover views of a selectable row and draws the check mark for a
 * selection index. All three views are looked up once when the holder is built, and each getter
 * returns null if the layout lacks that id.
 */
package quanodor

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.gallery.R

class SelectStateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val iconView = itemView.findViewById<ImageView>(R.id.img_item_icon)
    private val checkView = itemView.findViewById<ImageView>(R.id.check_view)
    private val coverView = itemView.findViewById<FrameLayout>(R.id.fl_cover_view)

    fun getIconView(): ImageView? = iconView

    fun getCheckView(): ImageView? = checkView
    fun getCoverView(): FrameLayout? = coverView

    /**
     * Index 0, 1 and 2 pick the first, second and third checked drawables; any other index, for
     * example -1 or 3, shows the unchecked drawable.
     */
    fun setSelectState(stateIndex: Int) {
        val stateRes = when (stateIndex) {
            0 -> {
                R.drawable.ic_album_select_state_checked_first
            }
            1 -> {
                R.drawable.ic_album_select_state_checked_second
            }
            2 -> {
                R.drawable.ic_album_select_state_checked_third
            }
            else -> {
                R.drawable.ic_album_select_state_normal
            }
        }

        checkView?.setImageResource(stateRes)
    }
}
