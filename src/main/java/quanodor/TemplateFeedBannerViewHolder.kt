/*
 * Banner carousel row for the template feed: it spans all columns of a staggered grid and passes
 * each clicked banner to its own handleClick with the fixed source "template_tab".
 */
package quanodor

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.ellevan.edit.R
import com.fennomex.camera.base.BaseListAdapter
import defPackage.HomeBannerView as BannerView

class TemplateFeedBannerViewHolder(view: View) : BaseListAdapter.BaseViewHolder(view) {

    private var isDebug = false
    private val logTag = "TemplateFeedBanner"

    private val bannerView = itemView.findViewById<BannerView>(R.id.banner_view)

    /**
     * The full-span flag is set only when the item view already has staggered grid layout params
     * at construction.
     */
    init {
        (itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.apply {
            isFullSpan = true
        }
        bannerView.clickBannerView = {
            bannerView.context?.let { context ->
                it.handleClick(context, "template_tab")
            }
        }
    }

    fun bindBanners(bannerList: ArrayList<BannerBean>) {
        bannerView.setItems(bannerList)
        if (isDebug) {
            Log.d(logTag, "TemplateFeedBannerViewHolder:bindView -- size = ${bannerList.size}")
        }
    }

}
