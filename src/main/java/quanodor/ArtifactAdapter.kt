/*
 * Shows recommended artifacts as image cards in a RecyclerView. setItems swaps in a list and
 * redraws every row, and onBindViewHolder looks up the item by position and has ArtifactViewHolder
 * load its image. It also attaches a click listener that opens the material page and logs the
 * click. sourcePage, sourceTab and itemClickListener are read at click time, not at bind time.
 */
package quanodor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.belsaren.quanodor.materialugc.bean.RecommendArtifact
import com.fennomex.camera.lite.GlideImageLoader
import com.fennomex.camera.lite.store.R

/**
 * 用于展示 推荐的 Artifact 列表
 */
class ArtifactAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var itemClickListener: MaterialDetailPresenter? = null
    var sourcePage: String? = null
    var sourceTab: String? = null
    private var artifacts: ArrayList<RecommendArtifact>? = null
    /**
     * The list is kept by reference, not copied, so later changes to it show only after another
     * notify call.
     */
    fun setItems (list: ArrayList<RecommendArtifact>) {
        artifacts = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_artifact_card, parent, false)
        return ArtifactViewHolder(view)
    }

    override fun getItemCount(): Int {
        return artifacts?.size ?: 0
    }

    /**
     * Returns null for any position outside 0 until itemCount, which includes every position while
     * no list has been set.
     */
    fun getItem(position: Int): RecommendArtifact? {
        return if (position in 0 until itemCount) {
            artifacts?.get(position)
        } else null

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (item != null && holder is ArtifactViewHolder) {
            holder.bindArtifact(item)
            // The listener captures this bind's item and position, so the log reports the row as
            // it was when it was bound.
            val listener = View.OnClickListener {
                itemClickListener?.openMaterialPage(it.context, item.artifactId, sourcePage, "")
                SquareEventLogger.logFlowCardFull(
                    "related_post", "picture", "", item.artifactId.toString(), "post",
                    "", position.toString(), item.strategy, sourcePage, item.recId, sourceTab
                )
            }
            holder.itemView.setOnClickListener(listener)
        }

    }

    class ArtifactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindArtifact(artifactThumb: RecommendArtifact) {
            // The artifact's title goes through toWebpUrl as the image address, and one
            // placeholder covers both loading and failure.
            val requestBuilder = Glide.with(itemView.context)
                .load(GlideImageLoader.toWebpUrl(artifactThumb.title))
                .placeholder(R.drawable.store_item_placeholder)
                .error(R.drawable.store_item_placeholder)
            // Center-crop fills the card before RoundedCornersTransform rounds the corners with a
            // value of 8.
            requestBuilder.transform(CenterCrop(), RoundedCornersTransform(itemView.context, 8))
                .into(itemView.findViewById<ImageView>(R.id.img_preview))
        }
    }
}
