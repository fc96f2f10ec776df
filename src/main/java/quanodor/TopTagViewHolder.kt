/*
 * Shows one promotion tag as an image with a description. Each item is sized so that about 2.7
 * items fit across the screen width minus 46dp. Webp URLs go straight to Glide with a center-crop
 * transform that also applies to WebpDrawable frames, and all other URLs go through
 * GlideImageLoader. Both paths use DiskCacheStrategy.DATA and a gray placeholder.
 */
package quanodor

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.camera.lite.business.promotion.PromotionBanner
import com.ptu.photoeditor.R
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.GlideImageLoader

class TopTagViewHolder(v: View) : BaseListAdapter.BaseViewHolder(v) {

    private val itemWidth = ScreenUtils.getScreenWidth(itemView.context) - DisplayUtils.dpToPx(itemView.context, 46f)
    private val imageView = itemView.findViewById<ImageView>(R.id.iv_tag_image)
    private val textView = itemView.findViewById<TextView>(R.id.tv_desc)

    init {
        // Example: a 1080px screen at density 3 gives 1080 - 138 = 942, so each item is 942 / 2.7
        // = 348px wide.
        itemView.layoutParams.width = (itemWidth / 2.7).toInt()
    }

    fun bindData(promotionInfo: PromotionBanner) {
        textView.text = promotionInfo.description
        // A null bannerUrl leaves the image untouched. The case-insensitive suffix check sends
        // .webp files, and gif URLs ending in ?format=webp, to the webp path.
        promotionInfo.bannerUrl?.let { url ->
            if (url.endsWith(".gif?format=webp", true) || url.endsWith(".webp", true)) {
                Glide.with(imageView.context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(CenterCrop()))
                    .placeholder(R.drawable.a_logo_app_placeholder_icon_gray)
                    .error(R.drawable.a_logo_app_placeholder_icon_gray)
                    .into(imageView)
            } else {
                GlideImageLoader.loadImage(
                    imageView,
                    url,
                    R.drawable.a_logo_app_placeholder_icon_gray,
                    R.drawable.a_logo_app_placeholder_icon_gray,
                    DiskCacheStrategy.DATA
                )
            }
        }
    }
}
