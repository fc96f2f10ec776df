/*
 * Binds one SpiralResource into an icon cell: thumbnail, lock badge, selection highlight and
 * download progress. Every view is reset on each bind, so a recycled holder does not keep the
 * previous item's state, except when the resource is null and nothing changes.
 */
package defPackage

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ellevan.edit.R
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import com.fennomex.camera.lite.GlideImageLoader

import quanodor.AdFreeChecker

class IconItemViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private var iconView : ImageView = itemView.findViewById(R.id.iv_icon_view)
    private var iconSelectView : ImageView = itemView.findViewById(R.id.iv_icon_select_view)
    private var needBuyTipView: ImageView = itemView.findViewById(com.camera.menu.R.id.iv_need_buy_tip)
    private var obscurationView: View = itemView.findViewById(R.id.obscuration_view)
    private var downloadProgressBar: SeekBar = itemView.findViewById(R.id.sb_download_progress)

    fun bind(spiralData: SpiralResource?, selectedIndex: Int) {
        if (spiralData == null) {
            return
        }

        // The entry titled "Original" uses a bundled drawable instead of loading a thumbnail by
        // URL.
        if (spiralData.title == "Original") {
            iconView.tag = null
            iconView.setImageResource(R.drawable.res_original_bg)
        } else {
            GlideImageLoader.loadImage(iconView, spiralData.thumbnailUrl,
                    R.drawable.a_logo_app_placeholder_icon,
                    R.drawable.a_logo_app_placeholder_icon,
                    DiskCacheStrategy.ALL)
        }
        needBuyTipView.visibility = View.GONE
        if (!spiralData.isUnlocked) {
            needBuyTipView.visibility = View.VISIBLE
            // A locked item shows the VIP icon when AdFreeChecker reports ad-free and the trial
            // icon otherwise.
            needBuyTipView.setImageResource(if (AdFreeChecker.isAdFree()) R.drawable.icon_vip else R.drawable.icon_try)
        }

        var isSelected = false
        // Selection is matched on the hash of the id, so selectedIndex must be produced the same
        // way by the caller.
        if (spiralData.id.hashCode() == selectedIndex) {
            isSelected = true
        }
        // The original entry marks the icon itself as selected, while other entries mark the
        // separate selection overlay.
        if (spiralData.title == "Original") {
            iconSelectView.isSelected = false
            iconView.isSelected = isSelected
        } else {
            iconSelectView.isSelected = isSelected
            iconView.isSelected = false
        }

        obscurationView.visibility = View.GONE
        downloadProgressBar.visibility = View.GONE
        // Any progress other than -1 counts as downloading: the selection mark is cleared and an
        // overlay with the progress bar is shown, for example progress 40 sets the bar to 40.
        if (spiralData.progress != -1){
            iconSelectView.isSelected = false
            obscurationView.visibility = View.VISIBLE
            downloadProgressBar.visibility = View.VISIBLE
            downloadProgressBar.progress = spiralData.progress
        }
    }
}
