/*
 * Binds one SpiralResource into a cell of the mask list. An item titled "Gallery" is drawn as an
 * add button on a gallery background, with no badge, selection or overlay. Any other item loads
 * its thumbnail on a plain background and shows a lock badge, a selection state and download
 * progress. Both branches set the background and every overlay, because a reused holder may have
 * shown the other kind of item before.
 */
package defPackage

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ellevan.edit.R
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.lite.GlideImageLoader
import quanodor.AdFreeChecker

/**
 * viewholder for mask list.
 */
class MaskViewHolder(itemView: View) : BaseListAdapter.BaseViewHolder(itemView) {
    private val iconView: ImageView = itemView.findViewById(R.id.iv_icon_view)
    private val selectView: ImageView = itemView.findViewById(R.id.iv_icon_select_view)
    private val needBuyTip: ImageView = itemView.findViewById(com.camera.menu.R.id.iv_need_buy_tip)

    private val obscurationView: View = itemView.findViewById(R.id.obscuration_view)
    private val downloadProgress: SeekBar = itemView.findViewById(R.id.sb_download_progress)


    fun bind(item: SpiralResource?, selectedId: Int) {
        item ?: return
        if (item.title == "Gallery") {
            // Cancels any thumbnail load still pending for this view, so a late result from a
            // recycled cell cannot overwrite the add icon.
            Glide.with(iconView).clear(iconView)
            iconView.setImageResource(R.drawable.common_icon_add)
            iconView.background = ContextCompat.getDrawable(iconView.context, com.ptu.photoeditor.R.drawable.mask_open_gallery_bg)
            needBuyTip.visibility = View.GONE
            selectView.isSelected = false
            obscurationView.visibility = View.GONE
            downloadProgress.visibility = View.GONE
        } else {
            GlideImageLoader.loadImage(iconView, item.thumbnailUrl, R.drawable.a_logo_app_placeholder_icon, R.drawable.a_logo_app_placeholder_icon, DiskCacheStrategy.ALL)
            // Replaces the gallery background that a recycled cell may still carry.
            iconView.background = ContextCompat.getDrawable(iconView.context, com.wx.widget.R.color.ksw_md_solid_normal)

            needBuyTip.visibility = View.GONE
            if (!item.isUnlocked) {
                needBuyTip.visibility = View.VISIBLE
                // Uses the vip icon when the user is ad-free and the try icon otherwise.
                needBuyTip.setImageResource(if (AdFreeChecker.isAdFree()) R.drawable.icon_vip else R.drawable.icon_try)
            }
            // Matched by the hash code of the id, like the adapter's selectedId.
            selectView.isSelected = (item.id.hashCode() == selectedId)
            obscurationView.visibility = View.GONE
            downloadProgress.visibility = View.GONE

            // Any value other than -1 shows the download overlay and clears the highlight.
            if (item.progress != -1) {
                selectView.isSelected = false
                obscurationView.visibility = View.VISIBLE
                downloadProgress.visibility = View.VISIBLE
                downloadProgress.progress = item.progress
            }
        }
    }

}
