/*
 * Feeds a load-more list of CommunityRecommendBean rows whose type field picks one of three row
 * kinds: promotion cards, native ads or community posts. getItemViewType reports the bean's type,
 * and createItemView inflates the holder that matches it. bindItemView then casts bean.data to the
 * type that holder expects, so a bean's type and its data must agree or the cast throws. A payload
 * path refreshes only the like state of a post row.
 */
package quanodor

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.camera.lite.business.promotion.PromotionBanner
import com.camera.lite.business.promotion.PromotionViewHolder
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityRecommendBean
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import com.fennomex.camera.base.LoadMoreAdapter

class CommunityFeedAdapter : LoadMoreAdapter<Any>() {
    /**
     * Read only when each feed holder is created, so holders made before setListener keep whatever
     * listener was set at that time.
     */
    private var listener: CommunityActionListener2? = null
    private var source: String? = null

    fun setListener(listener: CommunityActionListener2?) {
        this.listener = listener
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        // Null items are skipped, leaving the holder showing what it had before.
        val bean = getItem(position) as CommunityRecommendBean? ?: return
        when (viewHolder) {
            is PromotionViewHolder -> {
                viewHolder.bind(bean.data as PromotionBanner)
            }
            is AdViewHolder -> {
                viewHolder.bindInfo(bean.data as NativeAdBean)
            }
            is FeedViewHolder -> {
                viewHolder.bindContent(position, bean.data as CommunityContent)
            }
            else -> {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val bean = getItem(position) as CommunityRecommendBean?
        val content = bean?.data as? CommunityContent
        // A first payload equal to 1 on a post row only updates its like display; any other
        // payload, or a row whose data is not CommunityContent, falls back to the full bind
        // through the base class.
        if (payloads.firstOrNull() == 1 && content != null) {
            (holder as? FeedViewHolder)?.bindLike(content)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = getLayoutInflater(parent.context)
        return when (viewType) {
            // These two view-type values pick the promotion and ad holders; every other type,
            // including the base class default, gets a post holder.
            524290 -> {
                PromotionViewHolder(inflater.inflate(R.layout.feed_promotion_card_view, parent, false))
            }
            524291 -> {
                AdViewHolder(inflater.inflate(R.layout.feed_item_ad_view, parent, false))
            }
            else -> {
                FeedViewHolder(inflater.inflate(R.layout.item_community_recommend_feed, parent, false), listener, source)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val bean = getItem(position) as CommunityRecommendBean?
        return bean?.type ?: super.getItemViewType(position)
    }
}
