/*
 * Binds a watermark row. The ids "0" and "add" get fixed drawables with 6dp padding. Every other
 * id loads the bean's filePath with Glide, centre-cropped, with no padding and no disk caching.
 * The badge shows for priced items. Its icon is VIP for ad-free users on "0", and the try icon
 * everywhere else.
 */
package defPackage

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ptu.photoeditor.R
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.DisplayUtils
import quanodor.AdFreeChecker

class WatermarkViewHolder(itemView: View) : BaseListAdapter.BaseViewHolder(itemView) {
    private val subscribeIcon: ImageView = itemView.findViewById(R.id.iv_subscribe)
    private val coverView: ImageView = itemView.findViewById(R.id.iv_image)
    private val contentLayout: ConstraintLayout = itemView.findViewById(R.id.layout_content)

    fun bind(bean: WatermarkBean?, selectedId: String?) {
        bean?.let {
            subscribeIcon.visibility = if (it.price > 0) View.VISIBLE else View.GONE
            contentLayout.isSelected = it.id == selectedId
            // Clearing first cancels any Glide load still pending from this holder's previous
            // item, so it cannot overwrite the drawable set below.
            Glide.with(coverView.context).clear(coverView)
            when (it.id) {
                "0" -> {
                    subscribeIcon.setImageResource(
                        if (AdFreeChecker.isAdFree()) R.drawable.icon_vip else R.drawable.icon_try)
                    // The fixed icons are inset by 6dp on every side.
                    val padding = DisplayUtils.dpToPx(itemView.context, 6f).toInt()
                    coverView.setPadding(
                        padding, padding, padding, padding
                    )
                    coverView.setImageResource(R.drawable.icon_watermark_remove)
                }
                "add" -> {
                    subscribeIcon.setImageResource(R.drawable.icon_try)
                    val padding = DisplayUtils.dpToPx(itemView.context, 6f).toInt()
                    coverView.setPadding(
                        padding, padding, padding, padding
                    )
                    coverView.setImageResource(R.drawable.icon_watermark_add)
                }
                else -> {
                    subscribeIcon.setImageResource(R.drawable.icon_try)
                    // The padding is reset because a recycled holder may still carry the 6dp inset
                    // from a fixed item.
                    coverView.setPadding(0, 0, 0, 0)
                    // DiskCacheStrategy.NONE means Glide writes nothing from this file to its disk
                    // cache.
                    Glide.with(coverView.context)
                        .load(it.filePath)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .centerCrop()
                        .into(coverView)
                }
            }
        }
    }
}
