/*
 * Shows a list of Artifact records in a RecyclerView, one card per item with a banner image, the
 * author's avatar and the author's name. setArtifacts replaces the whole list and redraws every
 * row. onCreateViewHolder inflates a card, and MomentViewHolder.bind fills it through Glide. A
 * RequestListener owned by each holder switches the banner's scale type between the placeholder
 * look and the loaded image. Taps go to itemClickListener with the item and its position.
 */
package quanodor

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.belsaren.quanodor.free.square.bean.Artifact
import com.fennomex.camera.lite.GlideImageLoader
import com.fennomex.camera.lite.square.R
import org.n.account.ui.component.widget.CircleImageView

class MomentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Called on a row tap with the artifact that getItem finds and the position captured when the
     * row was bound; while it is null, taps do nothing.
     */
    var itemClickListener: ((Artifact?, Int) -> Unit)? = null
    /**
     * Stays null until setArtifacts is first called, so getItemCount reports 0 and nothing is
     * bound.
     */
    private var artifacts: List<Artifact>? = null

    fun setArtifacts(list: List<Artifact>) {
        artifacts = list
        // Every row is redrawn because no per-item difference is computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.squart_item_moment_template, parent, false)
        return MomentViewHolder(rootView)
    }

    override fun getItemCount(): Int {
        return artifacts?.size ?: 0
    }

    private fun getItem(position: Int): Artifact? {
        // A position outside the list gives null instead of throwing; with 3 items, both -1 and 3
        // return null.
        return if (position < 0 || position >= itemCount) null else artifacts?.get(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MomentViewHolder) {
            // Holders of other types are left alone, and nothing is bound while the list is still
            // null.
            artifacts?.get(position)?.let { artifact ->
                holder.bind(artifact)
                // The listener is set again on each bind, so the lambda holds the position from
                // this bind.
                holder.itemView.setOnClickListener {
                    itemClickListener?.invoke(getItem(position), position)
                }
            }
        }
    }

    class MomentViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * The three views stay nullable, so a layout without one of these ids just skips that part
         * of bind.
         */
        private val bannerView: ImageView? = itemView.findViewById(R.id.material_banner_view)
        private val avatarView: CircleImageView? = itemView.findViewById(R.id.author_photo)
        private val nameView: TextView? = itemView.findViewById(R.id.author_name)
        /**
         * There is one listener per holder, so its callbacks change only this holder's banner.
         */
        private val imageListener = BannerImageListener()


        fun bind(artifact: Artifact) {
            // The cover URL wins when it is non-empty; with cover "" and image "a.jpg" the banner
            // loads "a.jpg".
            val bannerUrl = if (!TextUtils.isEmpty(artifact.getCoverUrl())) artifact.getCoverUrl() else artifact.getImageUrl()

            // The banner starts in CENTER_INSIDE so the placeholder is drawn centered;
            // onResourceReady switches it to CENTER_CROP once the real image arrives.
            bannerView?.scaleType = ImageView.ScaleType.CENTER_INSIDE
            bannerView?.let {
                Glide.with(itemView.context)
                        .load(GlideImageLoader.toWebpUrl(bannerUrl))
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .listener(imageListener)
                        .placeholder(R.drawable.a_logo_app_placeholder_icon_cut_detail)
                        .error(R.drawable.a_logo_app_placeholder_icon_cut_detail)
                        .into(it)
            }

            // The author may be null, and then the avatar load gets a null URL and the name is set
            // to null.
            val user = artifact.getAuthor()
            avatarView?.let {
                Glide.with(itemView.context)
                        .load(GlideImageLoader.toWebpUrl(user?.getAvatarUrl()))
                        .placeholder(R.drawable.profile_photo_place_holder)
                        .error(R.drawable.profile_photo_place_holder)
                        .dontAnimate()
                        .into(it)
            }

            nameView?.text = user?.getUserName()
        }

        private inner class BannerImageListener : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                // The error drawable keeps the same centered scaling as the placeholder.
                bannerView?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // Returning false lets Glide still put the drawable into the target, so clearing
                // the old bitmap and switching to CENTER_CROP happen just before the loaded image
                // appears.
                bannerView?.let {
                    it.setImageBitmap(null)
                    it.scaleType = ImageView.ScaleType.CENTER_CROP
                }
                return false
            }
        }
    }
}
