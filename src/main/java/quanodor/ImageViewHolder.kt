/*
 * Shows one sticker thumbnail per list cell, with each cell's width fixed once so about 3.9 cells
 * fit across the screen after a 28dp margin. A null sticker hides the image but keeps the cell's
 * space. Otherwise the thumbnail loads through GlideImageLoader with a placeholder.
 */
package quanodor

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ellevan.edit.R
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.GlideImageLoader

class ImageViewHolder(view: View) : BaseListAdapter.BaseViewHolder(view) {
    private val imageView = itemView.findViewById<ImageView>(R.id.iv_image)

    init {
        // For example, on a 1080px screen where dip2px returns 84, the width is (1080 − 84) / 3.9
        // ≈ 255px.
        itemView.layoutParams.width =
            ((ScreenUtils.getScreenWidth(itemView.context) - DisplayUtils.dip2px(
                itemView.context,
                28f
            )) / 3.9).toInt()
    }

    fun bind(sticker: StickerInfo?) {
        if (sticker == null) {
            imageView.visibility = View.INVISIBLE
            return
        }
        imageView.visibility = View.VISIBLE
        GlideImageLoader.loadImage(
            imageView,
            sticker.thumbnailUrl,
            R.drawable.a_logo_app_placeholder_icon,
            R.drawable.a_logo_app_placeholder_icon,
            DiskCacheStrategy.DATA
        )
    }
}
