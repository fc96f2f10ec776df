/*
 * Builds a promotion banner card by inflating a layout into a transparent FrameLayout and binding
 * one PromotionBanner to its children. Binding first shows a placeholder image on a placeholder
 * background. It then starts two asynchronous Glide loads, one for the optional icon and one for
 * the banner image, which replaces the placeholder on success. The banner's background color
 * becomes a fade overlay drawn on the gradient view.
 */
package defPackage

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.camera.lite.business.promotion.PromotionBanner
import com.ellevan.edit.R
import com.fennomex.camera.lite.GlideImageLoader

/**
 * Banner card: gradient overlay + promotion image + icon.
 */
class BannerView(context: Context) : FrameLayout(context) {

    private var bannerImage: ImageView? = null
    private var bannerText: TextView? = null
    private var iconView: ImageView? = null
    private var gradientView: View? = null

    init {
        initViews()
        // Fully transparent, so only the child views draw.
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Inflates with this as the parent and attaches the result, so the layout's views become
     * children and the findViewById calls below search them.
     */
    fun initViews() {
        LayoutInflater.from(context).inflate(com.ptu.photoeditor.R.layout.home_banner_item_view, this)
        gradientView = findViewById(com.ptu.photoeditor.R.id.grant)
        bannerImage = findViewById(R.id.banner_view)
        bannerText = findViewById(R.id.banner_text_view)
        iconView = findViewById(R.id.iv_icon_view)
    }

    /**
     * A null bean leaves the view unchanged. The placeholder is set synchronously before the
     * banner load starts, so the card shows something while that load runs.
     */
    fun bindBanner(bean: PromotionBanner?) {
        if (bean == null) return

        bannerText?.text = bean.description
        bannerImage?.apply {
            setBackgroundColor(resources.getColor(com.ptu.photoeditor.R.color.square_placeholder_icon_bg))
            setImageDrawable(resources.getDrawable(R.drawable.a_logo_app_placeholder_icon_cut_detail))
        }

        iconView?.let { icon ->
            val iconUrl = bean.icon
            // A null or blank icon URL hides the icon with GONE, so it takes no space.
            if (!iconUrl.isNullOrBlank()) {
                Glide.with(context).load(GlideImageLoader.toWebpUrl(iconUrl)).into(icon)
                icon.visibility = View.VISIBLE
            } else {
                icon.visibility = View.GONE
            }
        }

        // An unparsable color falls back to black. The masks drop the parsed alpha: "#FF8800"
        // gives r=255, g=136, b=0. The gradient then runs from that color at alpha 0 to alpha 160
        // (about 63% opaque), top to bottom by GradientDrawable's default orientation.
        gradientView?.let { gradient ->
            val rgb = try { Color.parseColor(bean.backgroundColor) } catch (_: Exception) { Color.BLACK }
            val r = (rgb and 0xff0000) shr 16
            val g = (rgb and 0x00ff00) shr 8
            val b = rgb and 0x0000ff
            gradient.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                gradientType = GradientDrawable.LINEAR_GRADIENT
                colors = intArrayOf(Color.argb(0, r, g, b), Color.argb(160, r, g, b))
            }
        }

        Glide.with(context)
            .load(GlideImageLoader.toWebpUrl(bean.bannerUrl))
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
                    bannerImage?.scaleType = ImageView.ScaleType.CENTER_CROP
                    bannerImage?.setImageDrawable(drawable)
                    bannerImage?.setBackgroundColor(Color.TRANSPARENT)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}

                // On failure the placeholder is shown again with CENTER_INSIDE, and the
                // placeholder background from bindBanner stays. On success that background is
                // cleared.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    bannerImage?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    bannerImage?.setImageDrawable(resources.getDrawable(R.drawable.a_logo_app_placeholder_icon_cut_detail))
                }
            })
    }
}
