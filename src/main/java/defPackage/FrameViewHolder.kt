/*
 * Draws one frame cell: the preview image, a pay badge, the selection mark and a download overlay.
 * Each is reset on every bind because holders are reused. The Original frame shows a built-in
 * drawable and marks selection on the icon itself. Other frames load their preview through Glide
 * and mark selection on the separate select view.
 */
package defPackage

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ellevan.edit.R
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.lite.GlideImageLoader
import quanodor.AdFreeChecker

class FrameViewHolder(itemView: View) : BaseListAdapter.BaseViewHolder(itemView) {
    private val iconView: ImageView = itemView.findViewById(R.id.iv_icon_view)
    private val selectIconView: ImageView = itemView.findViewById(R.id.iv_icon_select_view)
    private val obscurationView: View = itemView.findViewById(R.id.obscuration_view)
    private val needBuyTip: ImageView = itemView.findViewById(com.camera.menu.R.id.iv_need_buy_tip)
    private val progressBar: SeekBar = itemView.findViewById(R.id.sb_download_progress)

    fun bind(data: PhotoFrame?, selectedId: Int) {
        // A null item leaves every view as the previous bind set it.
        data?.run {
            // 1500000 is the id of the "Original" frame
            if (frameId == 1500000) {
                iconView.tag = null
                iconView.setImageResource(R.drawable.res_original_bg)
            } else {
                GlideImageLoader.loadImage(
                        iconView, previewUrl,
                        R.drawable.a_logo_app_placeholder_icon, R.drawable.a_logo_app_placeholder_icon, DiskCacheStrategy.ALL)
            }

            // Hidden first so a reused holder does not keep the badge of an earlier paid frame.
            needBuyTip.visibility = View.GONE
            if (needPay) {
                needBuyTip.visibility = View.VISIBLE
                // Ad-free users see the VIP icon; others see the try icon.
                needBuyTip.setImageResource(if (AdFreeChecker.isAdFree()) R.drawable.icon_vip else R.drawable.icon_try)
            }

            if (frameId != 1500000) {
                iconView.isSelected = false
                selectIconView.isSelected = frameId == selectedId
            } else {
                iconView.isSelected = frameId == selectedId
                selectIconView.isSelected = false
            }

            obscurationView.visibility = View.GONE
            progressBar.visibility = View.GONE
            // -1 means the frame is not being downloaded
            if (downloadProgress != -1) {
                selectIconView.isSelected = false
                obscurationView.visibility = View.VISIBLE
                progressBar.visibility = View.VISIBLE
                progressBar.progress = downloadProgress
            }
        }
    }
}
