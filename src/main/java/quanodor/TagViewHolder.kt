/*
 * Shows a full-width row of promotion banner tags inside a staggered grid feed. The constructor
 * builds the inner adapter and its click handler once, and setTags only replaces the adapter's
 * data. A click looks up the banner at that position, runs the banner's own click action, then
 * records a position-change event and a logged event keyed by the banner title.
 */
package quanodor

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.ptu.photoeditor.R
import com.camera.lite.business.promotion.PromotionBanner
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.belsaren.quanodor.free.helper.TemplateTrackHelper

class TagViewHolder(v: View) : BaseListAdapter.BaseViewHolder(v) {
    private val tagList: RecyclerView = itemView.findViewById(R.id.rv_tag)
    private var tagAdapter: TemplateFeedTopTagAdapter? = null

    init {
        val layoutParams = itemView.layoutParams
        // The safe cast makes the row span every column only when the holder sits in a
        // StaggeredGridLayoutManager; otherwise, or when layoutParams is null, the span is left
        // alone.
        val staggeredParams = layoutParams as? StaggeredGridLayoutManager.LayoutParams
        staggeredParams?.isFullSpan = true

        tagAdapter = TemplateFeedTopTagAdapter()
        tagAdapter?.onItemClickListener = { holder, pos ->
            val banner = tagAdapter?.getItem(pos)
            if (banner != null) {
                banner.handleClick(holder.context, "template_feeds_page")
                StatisticsEvents.trackPositionChange(
                    "operation_entrance",
                    toDestination = banner.title,
                    container = "tag",
                    category = "home_page"
                )
                TemplateTrackHelper.logEvent("tag_click_${banner.title}")
            }
        }
        tagList.adapter = tagAdapter
    }

    fun setTags(tags: List<PromotionBanner>) {
        tagAdapter?.setData(tags)
    }
}
