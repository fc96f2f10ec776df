/*
 * Backs a mixed feed list. Each FeedBean reports its own view type, createItemView turns that type
 * into a matching holder, and bindItemView picks the bind call by the holder's class and casts the
 * bean's data to what that holder expects. The presenter and the tag listener are read only when
 * holders are created, so they must be set before the list first lays out. updateItemStatus walks
 * every row, finds entries whose data carries the same timestamp as the given item, updates their
 * result fields and asks RecyclerView to rebind just those rows with a payload.
 */
package quanodor

import android.text.TextUtils
import android.view.ViewGroup
import com.ptu.photoeditor.R
import com.belsaren.quanodor.free.square.bean.Artifact
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.belsaren.quanodor.ugc.bean.SquareCallback
import com.belsaren.quanodor.ugc.bean.Timestamped
import com.camera.lite.business.promotion.PromotionBanner as PromotionInfo
import com.camera.lite.business.promotion.PromotionViewHolder
import com.fennomex.camera.base.LoadMoreAdapter

class FeedAdapter : LoadMoreAdapter<FeedBean?>() {
    var onTagClickListener: Function1<String, Unit>? = null
    var presenter: MaterialOperation? = null
    /**
     * A null bean falls back to the base adapter's view type, so createItemView must also handle
     * that base value.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return item?.getType() ?: super.getItemViewType(position)
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        // Null beans are skipped. Each cast below assumes the bean's data matches the holder its
        // type created, and a mismatched pair throws ClassCastException at bind time. Holders not
        // listed here are left unbound.
        getItem(position)?.let { feedBean ->
            when {
                viewHolder is TemplateFeedBannerViewHolder -> {
                    val data = feedBean.getData() as ArrayList<BannerBean>
                    viewHolder.bindBanners(data)
                }
                viewHolder is TagViewHolder -> {
                    viewHolder.setTags(feedBean.getData() as List<PromotionInfo>)
                }
                viewHolder is PromotionViewHolder -> viewHolder.bind(feedBean.getData() as PromotionInfo)
                viewHolder is TemplateItemViewHolder -> {
                    viewHolder.bind(feedBean.getData() as StickerInfo)
                }

                viewHolder is AdViewHolder2 -> {
                    viewHolder.bind(feedBean.getData() as NativeAdBean)
                }
                viewHolder is MaterialViewHolder -> {
                    viewHolder.bind(feedBean.getData() as MaterialBean, position)
                }
            }
        }
    }

    /**
     * Any view type without its own branch, including unknown values, gets a
     * TemplateItemViewHolder.
     */
    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val layoutInflater = getLayoutInflater(parent.context)
        return when (viewType) {
            FeedBean.TYPE_BANNER_LIST -> {
                val itemView = layoutInflater.inflate(R.layout.item_top_banner, parent, false)
                TemplateFeedBannerViewHolder(itemView)
            }
            2048 -> {
                val itemView = layoutInflater.inflate(R.layout.item_template_feed_tag, parent, false)
                TagViewHolder(itemView)
            }
            768 -> {
                val itemView = layoutInflater.inflate(com.ellevan.edit.R.layout.feed_item_ad_view, parent, false)
                AdViewHolder2(itemView)
            }
            FeedBean.TYPE_BANNER -> {
                val itemView = layoutInflater.inflate(com.ellevan.edit.R.layout.feed_promotion_card_view, parent, false)
                PromotionViewHolder(itemView)
            }
            1 -> {
                // The presenter is handed over once, when the card is created, so setting
                // presenter later does not reach cards that already exist.
                val itemView = FeedCardView(parent.context).apply {
                    setFromSource("template_feeds_page")
                    setContainer("home_page")
                    setPresent(presenter)
                }
                MaterialViewHolder(itemView)
            }
            else -> {
                val itemView = layoutInflater.inflate(R.layout.item_template_feed_item, parent, false)
                // Like presenter, onTagClickListener is captured at creation and is not updated on
                // existing holders.
                TemplateItemViewHolder(itemView, onTagClickListener)
            }
        }
    }

    fun updateItemStatus(item: Timestamped?, success: Boolean, updateAccount: Boolean) {
        // Returns early on an empty list. Otherwise every row is scanned, and the loop does not
        // stop at the first match, so all rows with a matching timestamp are updated.
        if (items.isEmpty()) {
            return
        }
        val itemCount = itemCount
        for (i in 0 until itemCount) {
            val feedBean = getItem(i)

            // Only type 2 rows are considered for an Artifact and only type 1 rows for a
            // MaterialBean. Any other pairing, or a null item, yields null and the row is skipped.
            var artifact: SquareCallback? = if (feedBean != null && feedBean.getType() == 2 && item is Artifact) {
                feedBean.getData() as SquareCallback?
            } else if (feedBean != null && feedBean.getType() == 1 && item is MaterialBean) {
                feedBean.getData() as SquareCallback?
            } else {
                null
            }

            if (artifact != null && artifact.getTimestamp() == item?.getTimestamp()) {
                // Account fields are touched only when updateAccount is true, while setSuccess
                // below runs either way. On success the current user id goes through setError(0,
                // ...) and the error code becomes 1. On failure it goes through setMessage and the
                // code becomes -1. An empty id is not written in either case.
                if (updateAccount) {
                    val account = AccountUtils.getAccountInfo(AppContext.getContext())
                    val userId = account?.supaNo
                    if (success) {
                        if (!TextUtils.isEmpty(userId)) {
                            artifact.setError(0, userId!!)
                        }
                        artifact.setErrCode(1)
                    } else {
                        if (!TextUtils.isEmpty(userId)) {
                            artifact.setMessage(userId!!)
                        }
                        artifact.setErrCode(-1)
                    }
                }
                artifact.setSuccess(success)
                // Passing the callback as payload lets the holder apply a partial update to row i
                // instead of a full rebind.
                notifyItemRangeChanged(i, 1, artifact)
            }
        }
    }
}
