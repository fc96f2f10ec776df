/*
 * Fills a promotion cell with its banner image and the banner's description text.
 */
package quanodor

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.camera.lite.business.promotion.PromotionBanner
import com.ellevan.edit.R
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.lite.GlideImageLoader

class PromotionViewHolder(view: View) : BaseListAdapter.BaseViewHolder(view) {

    private val imageView = itemView.findViewById<ImageView>(R.id.iv_image)
    private val descView = itemView.findViewById<TextView>(R.id.tv_desc)

    fun bind(promotion: PromotionBanner) {
        // The gray placeholder shows while loading and on error, and DiskCacheStrategy.DATA keeps
        // the downloaded source bytes on disk rather than the resized result.
        GlideImageLoader.loadImage(imageView, promotion.bannerUrl, R.drawable.a_logo_app_placeholder_icon_gray, R.drawable.a_logo_app_placeholder_icon_gray, DiskCacheStrategy.DATA)
        descView.text = promotion.description
    }

}
