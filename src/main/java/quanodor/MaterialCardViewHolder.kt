package quanodor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import com.ptu.photoeditor.R

/**
 * A material card of a feed: cover, title, author and likes. A tap on the card uses the material,
 * a tap on the like icon asks for the opposite like state; both go to the page's MaterialOperation.
 */
class MaterialCardViewHolder(itemView: View, private val operation: MaterialOperation) : BaseViewHolder(itemView) {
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

    fun bindData(bean: MaterialBean) {
        Glide.with(coverView).load(bean.bannerUrl).placeholder(R.drawable.a_logo_app_placeholder_icon).into(coverView)
        titleView.text = bean.title
        authorView.text = bean.author?.getUserName()
        likeView.isSelected = bean.iLike
        likeCountView.text = bean.likeTimes.toString()
        itemView.setOnClickListener { operation.useMaterial(it.context, bean) }
        likeView.setOnClickListener { operation.likeMaterial(bean, !bean.iLike) }
    }

    companion object {
        fun create(context: Context, operation: MaterialOperation) =
            MaterialCardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_card, null, false), operation)
    }
}
