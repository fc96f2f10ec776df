/*
 * Binds one SpiralResource into a cell of the effects list: its thumbnail, title, lock badge,
 * unlock bar, selection state and download overlay. The item titled "Original" gets a fixed
 * drawable, shows its selection on the icon instead of the select overlay, and never shows its
 * name. Each visibility is reset or set in both branches before any condition turns it on, because
 * a reused holder would otherwise keep the state of the item it showed before. A running download
 * takes priority over the selection highlight.
 */
package defPackage

import com.belsaren.quanodor.free.resource.database.isResourceLocked
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ellevan.edit.R
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.lite.GlideImageLoader
import quanodor.AdFreeChecker
import quanodor.SaveFlags

/**
 * viewholder for effect list.
 */
class EffectsViewHolder(itemView: View) : BaseListAdapter.BaseViewHolder(itemView) {
    private val iconView: ImageView = itemView.findViewById(R.id.iv_icon_view)
    private val selectView: ImageView = itemView.findViewById(R.id.iv_icon_select_view)
    private val needBuyTip: ImageView = itemView.findViewById(com.camera.menu.R.id.iv_need_buy_tip)

    private val unlockLayout: LinearLayout = itemView.findViewById(R.id.ll_unlock)

    private val obscurationView: View = itemView.findViewById(R.id.obscuration_view)
    private val downloadProgress: SeekBar = itemView.findViewById(R.id.sb_download_progress)

    private val nameView: TextView = itemView.findViewById(com.ptu.photoeditor.R.id.tv_name)


    fun bind(item: SpiralResource?, selectedId: Int) {
        item ?: return
        if (item.title == "Original") {
            iconView.tag = null
            iconView.setImageResource(R.drawable.res_original_bg)
        } else {
            GlideImageLoader.loadImage(iconView, item.thumbnailUrl, R.drawable.a_logo_app_placeholder_icon, R.drawable.a_logo_app_placeholder_icon, DiskCacheStrategy.ALL)
        }

        nameView.text = item.title

        // Hidden first, so a recycled cell that showed a badge loses it when the new item is
        // unlocked.
        needBuyTip.visibility = View.GONE
        if (!item.isUnlocked) {
            needBuyTip.visibility = View.VISIBLE
            // The badge picks the vip icon when AdFreeChecker.isAdFree() returns true, and the try
            // icon otherwise.
            needBuyTip.setImageResource(if (AdFreeChecker.isAdFree()) R.drawable.icon_vip else R.drawable.icon_try)
        }

        // The unlock bar needs both conditions: the item is not unlocked, and isResourceLocked
        // reports its id as locked.
        if (!item.isUnlocked && isResourceLocked(item.id)) {
            unlockLayout.visibility = View.VISIBLE
        } else {
            unlockLayout.visibility = View.GONE
        }

        // Selection is matched against the hash code of the id, so selectedId must be built the
        // same way; the adapter's default of -1 selects nothing unless an id hashes to -1.
        val isSelected = (item.id.hashCode() == selectedId)
        if (item.title != "Original") {
            selectView.isSelected = isSelected
            iconView.isSelected = false
            // A selected effect hides its name, so only the select overlay marks it.
            nameView.visibility = if (isSelected) View.GONE else View.VISIBLE
        } else {
            selectView.isSelected = false
            iconView.isSelected = isSelected
            nameView.visibility = View.GONE
        }
        obscurationView.visibility = View.GONE
        downloadProgress.visibility = View.GONE

        // -1 means no download; any other value clears the highlight and shows the dimming view
        // and the bar at that progress.
        if (item.progress != -1) {
            selectView.isSelected = false
            obscurationView.visibility = View.VISIBLE
            downloadProgress.visibility = View.VISIBLE
            downloadProgress.progress = item.progress
        }
    }
}
