/*
 * Shows one post tile in a RecyclerView: a preview image loaded through Glide at a given aspect
 * ratio, an optional like counter with a liked or unliked icon, and a review-status badge. bind
 * sets scale type, visibility, image and click listener on each call, so a recycled view does not
 * keep the previous item's state. createViewHolder inflates the layout without a parent.
 */
package quanodor

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fennomex.camera.lite.GlideImageLoader
import com.fennomex.camera.lite.materialugc.R

class UgcItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), Recyclable {

    private val context: Context = itemView.context
    /**
     * Looked up as nullable, but bind passes it to Glide with !!, so bind needs the layout to
     * contain moment_banner.
     */
    private val bannerView: ImageView? = itemView.findViewById(R.id.moment_banner)
    private val likeIcon: ImageView = itemView.findViewById(R.id.like_icon)
    private val checkStatusIcon: ImageView = itemView.findViewById(R.id.iv_check_status)
    private val likeTimesView: TextView = itemView.findViewById(R.id.like_times_view)
    /**
     * While the placeholder or error drawable is shown, the image stays centered and unscaled.
     * When the real image arrives it switches to center-crop. Returning false lets Glide still
     * place the drawable on the view.
     */
    private val glideListener: RequestListener<Drawable> = object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            bannerView?.scaleType = ImageView.ScaleType.CENTER_INSIDE
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            bannerView?.setImageDrawable(null)
            bannerView?.scaleType = ImageView.ScaleType.CENTER_CROP
            return false
        }
    }
    /**
     * Set from outside. In this class only taps on the status badge invoke it.
     */
    var onItemClick: ((View) -> Unit)? = null

    override fun recycle() {

    }

    /**
     * radio is a ConstraintLayout dimension ratio. The default "h,1:1" makes the image square,
     * with the height taken from the width.
     */
    fun bind(previewUrl: String, likeTimes: Long, liked: Boolean, checkStatus: Int, radio: String = "h,1:1") {
        // Reset first so this bind's placeholder is not center-cropped because of the previous
        // item's state.
        bannerView?.scaleType = ImageView.ScaleType.CENTER_INSIDE
        val layoutParams = bannerView?.layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.dimensionRatio = radio
        // DATA caches the original downloaded bytes on disk.
        Glide.with(context).load(GlideImageLoader.toWebpUrl(previewUrl))
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.a_logo_app_placeholder_icon_cut_detail)
                .error(R.drawable.a_logo_app_placeholder_icon_cut_detail)
                .listener(glideListener)
                .into(bannerView!!)

        // A negative likeTimes hides the counter and the icon but keeps their space, since they
        // are INVISIBLE, not GONE. A value of 0 still shows "0".
        if (likeTimes >= 0) {
            likeTimesView.text = LikeCountFormatter.formatLikeTimes(likeTimes)
            likeTimesView.visibility = View.VISIBLE
            val icon = if (liked) R.drawable.square_moment_like else R.drawable.square_moment_white_dislike
            likeIcon.setImageDrawable(ContextCompat.getDrawable(context, icon))
            likeIcon.visibility = View.VISIBLE
        } else {
            likeTimesView.visibility = View.INVISIBLE
            likeIcon.visibility = View.INVISIBLE
        }

        var statusIcon = 0
        // Status 0 shows the checking badge and 2 the failed badge. Status 1 and any other value
        // leave 0, which clears the image and hides the badge.
        when (checkStatus) {
            0 -> statusIcon = R.drawable.square_icon_post_checking
            1 -> statusIcon = 0
            2 -> statusIcon = R.drawable.square_icon_post_check_fail
        }
        checkStatusIcon.setOnClickListener {
            onItemClick?.invoke(it)
        }
        checkStatusIcon.setImageResource(statusIcon)
        checkStatusIcon.visibility = if (statusIcon == 0) View.GONE else View.VISIBLE
    }

    companion object {

        @JvmStatic
        fun createViewHolder(context: Context): UgcItemViewHolder {
            // Inflating with a null parent drops the root layout params declared in the XML.
            val view = LayoutInflater.from(context).inflate(R.layout.ugc_concise_item_view, null)
            return UgcItemViewHolder(view)
        }
    }
}
