package quanodor

import android.content.Context
import com.camera.lite.business.promotion.PromotionBanner
import com.camera.lite.business.promotion.PromotionConfig

/**
 * Places the feed promotions (type 5) among the home feed's cards: the first at position
 * feedStartParam of a freshly loaded page, then one every feedIntervalParam cards, counting on
 * through the pages that load-more appends, at most feedMaxDisplayCount in one feed.
 */
object FeedHelper {
    private val promotions = ArrayList<PromotionBanner>()
    private var placed = 0
    private var nextPosition = 0

    @Synchronized
    fun insertPromo(context: Context, banners: List<PromotionBanner>) {
        promotions.clear()
        promotions.addAll(banners)
    }

    /** A first or pulled-down page: the placing starts again. */
    @Synchronized
    fun insertFeed(items: List<FeedBean>) {
        placed = 0
        nextPosition = PromotionConfig.feedStartParam
        insertFeedMore(items)
    }

    /** A page appended by load-more: the placing goes on from the previous page. */
    @Synchronized
    fun insertFeedMore(items: List<FeedBean>) {
        val list = items as? MutableList<FeedBean> ?: return
        var index = nextPosition
        val max = minOf(promotions.size, PromotionConfig.feedMaxDisplayCount)
        while (placed < max && index < list.size) {
            list.add(index, FeedBean(promotions[placed++]))
            index += PromotionConfig.feedIntervalParam + 1
        }
        nextPosition = index - list.size
    }
}
