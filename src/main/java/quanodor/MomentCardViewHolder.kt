package quanodor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belsaren.quanodor.free.square.bean.Artifact
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import com.ptu.photoeditor.R

/**
 * A post (artifact) card of a feed: cover, title, author and likes. A tap on the card opens the
 * post from the scene set by setReportScene, a tap on the like icon asks for the opposite like
 * state; both go to the page's ArtifactContract.
 */
class MomentCardViewHolder(itemView: View, private val contract: ArtifactContract) : BaseViewHolder(itemView) {
    /** The card's place in the feed, not counting the cards above it. */
    var feedIndex = 0
    private var fromSource = ""
    private var container = ""
    private val coverView: ImageView = itemView.findViewById(R.id.iv_feed_cover)
    private val titleView: TextView = itemView.findViewById(R.id.tv_feed_title)
    private val authorView: TextView = itemView.findViewById(R.id.tv_feed_author)
    private val likeView: ImageView = itemView.findViewById(R.id.iv_feed_like)
    private val likeCountView: TextView = itemView.findViewById(R.id.tv_feed_like_count)

    fun setReportScene(fromSource: String, container: String) {
        this.fromSource = fromSource
        this.container = container
    }

    fun bindData(artifact: Artifact) {
        Glide.with(coverView).load(artifact.getCoverUrl()).placeholder(R.drawable.a_logo_app_placeholder_icon).into(coverView)
        titleView.text = artifact.getTitle()
        authorView.text = artifact.getAuthor()?.getUserName()
        likeView.isSelected = artifact.liked
        likeCountView.text = artifact.getLikeCount().toString()
        itemView.setOnClickListener { contract.openArtifact(it.context, artifact, container, fromSource) }
        likeView.setOnClickListener { contract.onArtifactLike(artifact, !artifact.liked) }
    }

    companion object {
        fun create(context: Context, contract: ArtifactContract) =
            MomentCardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_card, null, false), contract)
    }
}
