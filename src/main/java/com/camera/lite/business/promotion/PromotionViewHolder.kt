/*
 * Binds one promotion banner item: it loads the banner image, shows the description and title, and
 * routes clicks to the promotion. bind stores the item, sizes the container from its ratio and
 * starts a Glide load. The shared glideListener switches the image's scale type depending on
 * whether the load succeeded or failed. Every clickable child shares one click handler, which acts
 * on the last bound item.
 */
package com.camera.lite.business.promotion

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.lite.business.R
import com.fennomex.camera.lite.statistics.StatisticsEvents
import quanodor.RoundedCornersTransform

internal class PromotionViewHolder(v: View) : BaseListAdapter.BaseViewHolder(v), View.OnClickListener {

    private val descriptionView = itemView.findViewById<TextView>(R.id.tv_desc)
    private val missionTagView = itemView.findViewById<TextView>(R.id.mission_tag)
    private val normalTagView = itemView.findViewById<TextView>(R.id.normal_tag)

    private val bannerImageView = itemView.findViewById<ImageView>(R.id.material_banner_view)
    private val bannerContainerView = itemView.findViewById<ViewGroup>(
        R.id.material_banner_container_view
    )

    /**
     * Null until bind runs. Clicks before then do nothing.
     */
    private var promotionInfo: PromotionBanner? = null

    /**
     * The description, both tags and the banner container all route to the same onClick, so
     * tapping any of them has one effect.
     */
    init {
        descriptionView?.setOnClickListener(this)
        missionTagView?.setOnClickListener(this)
        normalTagView?.setOnClickListener(this)
        bannerContainerView?.setOnClickListener(this)
    }

    fun bind(promotionInfo: PromotionBanner) {
        this.promotionInfo = promotionInfo

        // A missing ratio falls back to 1, so the banner is square unless the item says otherwise.
        loadBanner(promotionInfo.bannerUrl, promotionInfo.ratio ?: 1f)

        descriptionView?.text = promotionInfo.description
        // Only one tag is visible at a time, and it carries the title. supportUgc picks the
        // mission tag, otherwise the normal tag is used.
        if (promotionInfo.supportUgc) {
            missionTagView?.visibility = View.VISIBLE
            missionTagView?.text = promotionInfo.title
            normalTagView?.visibility = View.GONE
        } else {
            missionTagView?.visibility = View.GONE
            normalTagView?.visibility = View.VISIBLE
            normalTagView?.text = promotionInfo.title
        }
    }

    /**
     * Opens the promotion from the home page context and then logs an entrance event carrying the
     * promotion's title.
     */
    override fun onClick(v: View?) {
        promotionInfo?.let {
            it.handleClick(itemView.context, "home_page")
            StatisticsEvents.trackCategorizedResult(
                name = "operation_entrance",
                text = it.title,
                category = "feed",
                fromSource = "home_page"
            )
        }
    }


    private fun loadBanner(url: String?, ratio: Float) {
        // Only ratios above 0.5 are passed on as text built from the ratio. Zero, negative or
        // small ratios get a fixed value instead.
        if (ratio > 0) {
            if (ratio > 0.5f) {
                applyBannerRatio("" + ratio + "")
            } else {
                applyBannerRatio("")
            }
        } else {
            applyBannerRatio("")
        }
        // CENTER_INSIDE keeps the placeholder unscaled while loading. The listener switches to
        // CENTER_CROP once a real image arrives.
        bannerImageView?.scaleType = ImageView.ScaleType.CENTER_INSIDE
        val transform = RoundedCornersTransform(itemView.context, 4)
        when {
            // A null or blank URL leaves the view with whatever it showed before, because no load
            // is started.
            url.isNullOrBlank() -> return
            !url.endsWith(".gif?format=webp", ignoreCase = true)
                    && !url.endsWith("", ignoreCase = true) -> {
                Glide.with(itemView.context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .listener(glideListener)
                    .placeholder(R.drawable.a_logo_app_placeholder_icon_cut_detail)
                    .error(R.drawable.a_logo_app_placeholder_icon_cut_detail)
                    .into(bannerImageView!!)
            }
            else -> {
                // This path also rounds the corners of animated WebP results by wrapping the
                // corner transform for WebpDrawable. optionalTransform leaves other drawable types
                // unchanged.
                Glide.with(itemView.context)
                    .load(url)
                    .listener(glideListener)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(transform))
                    .placeholder(R.drawable.a_logo_app_placeholder_icon_cut_detail)
                    .error(R.drawable.a_logo_app_placeholder_icon_cut_detail)
                    .into(bannerImageView!!)
            }
        }
    }

    /**
     * Null or blank input leaves the container's current ratio in place.
     */
    private fun applyBannerRatio(dimensionRatio: String?) {
        if (dimensionRatio.isNullOrBlank()) {
            return
        }
        val params = bannerContainerView?.layoutParams as ConstraintLayout.LayoutParams
        params.dimensionRatio = dimensionRatio
        // Reassigning the layout params is what makes the new ratio take effect on the next layout
        // pass.
        bannerContainerView.layoutParams = params
    }

    /**
     * Both callbacks return false, so Glide still delivers the image or the error drawable to the
     * view. The callbacks only adjust how the view displays it.
     */
    private val glideListener = object : RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable?,
            model: Any,
            target: Target<Drawable?>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ) : Boolean {
            bannerImageView?.let {
                // Clears the previous drawable so an earlier animation does not keep showing under
                // the new resource.
                it.setImageDrawable(null) // clear old animate
            }
            bannerImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Drawable?>,
            isFirstResource: Boolean
        ): Boolean {
            // Restores CENTER_INSIDE so the error drawable is shown unscaled, in case an earlier
            // success had switched the view to CENTER_CROP.
            bannerImageView?.scaleType = ImageView.ScaleType.CENTER_INSIDE
            return false
        }
    }
}
