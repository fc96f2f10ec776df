/*
 * Shows an auto-advancing banner carousel with a dot indicator and reports banner clicks and page
 * changes to whoever sets the two callbacks. The view inflates its layout and wires the slider and
 * indicator during construction, so it is ready before any data arrives. `setItems` hands a copy
 * of the list to the slider together with the adapter. The adapter builds a page view per
 * `BannerBean` by its type, forwards clicks and selections to the callbacks, and logs analytics
 * events along the way.
 */
package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.camera.lite.business.promotion.PromotionBanner as PromotionInfo
import com.ptu.photoeditor.R
import com.fennomex.camera.lite.statistics.StatisticsEvents
import quanodor.BannerBean
import quanodor.NativeAdData
import quanodor.SquareEventLogger
import java.util.ArrayList

class HomeBannerView : FrameLayout {

    /**
     * Only called for items whose data is a `PromotionInfo`; while it is null, clicks are neither
     * forwarded nor logged.
     */
    var clickBannerView: ((PromotionInfo) -> Unit)? = null
    /**
     * Receives null when the selected page's data is not a `PromotionInfo`.
     */
    var onPageSelected: ((PromotionInfo?) -> Unit)? = null
    private var slider: SliderFigureView<BannerBean>? = null
    private var indicator: PageIndicator? = null
    private var items: List<BannerBean>? = null
    private var itemCount = 0
    private var dataLoaded = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Runs during construction, before the `adapter` property below is initialised, which works
     * only because `initViews` never touches `adapter`.
     */
    init {
        initViews()
    }

    private fun initViews() {
        // Passing `this` as root attaches the layout's children directly, which is why
        // `findViewById` can reach the slider below.
        LayoutInflater.from(context).inflate(R.layout.home_top_banner_view, this)
        indicator = PageIndicator(context)
        indicator?.let {
            // Width wraps the dots while height comes from a dimension resource.
            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, resources.getDimensionPixelSize(com.ellevan.edit.R.dimen.home_add_indicator_height))
            it.withLayoutParams(params)?.withPointWidth(com.ellevan.edit.R.dimen.dimen_3dp)
                    ?.withPointHeight(com.ellevan.edit.R.dimen.dimen_3dp)
                    ?.withPointSpacing(com.ellevan.edit.R.dimen.dimen_4dp)
                    ?.withNormalColor(R.color.banner_static_point_color)
                    ?.withSelectedColor(R.color.banner_move_point_color)
                    ?.withSelectedWidth(com.ellevan.edit.R.dimen.dimen_4dp)
        }
        // The result is null if the layout lacks this id; every later use is null-safe, so the
        // view then stays empty instead of crashing.
        slider = findViewById<SliderFigureView<BannerBean>>(com.ellevan.edit.R.id.sliderfigure_top)

        slider?.run {
            setAutoPlayAnimDuration(500)
            setAutoPlay(5000)
            // The slider drives the indicator, so the indicator is never added to this layout
            // directly.
            setIndicator(this@HomeBannerView.indicator)
            setIndicatorPaddingBottom(com.ellevan.edit.R.dimen.dimen_dp36)
            setPageTransformer(BannerPageTransformer)
        }
    }

    fun setItems(list: List<BannerBean>?) {
        // A null or empty list is ignored and the current pages stay.
        if (list.isNullOrEmpty()) return
        // Reloading is skipped only for the very same list instance at an unchanged size. For
        // example, the same list grown in place from 3 to 4 items passes this check and is
        // reloaded.
        if (items != null && items === list && itemCount == list.size) {
            return
        }
        // `!=` compares contents, so a new list equal to the old one is reloaded without logging
        // the entrance event.
        if (items != list) {
            val title = (((list[0]).getData() as? PromotionInfo)?.title)
            StatisticsEvents.trackDeepEvent("operation_entrance", text = title, type = "banner")
        }
        items = list
        // A copy is handed over, so later changes to the caller's list do not reach the slider.
        slider?.setData(ArrayList(list), adapter)
        itemCount = list.size
        slider?.setStartOrStop(0)
        indicator?.setCount(items?.size ?: 0)
        dataLoaded = true
    }

    private val adapter: ItemAdapter2 = object : ItemAdapter2 {
        override fun createView(item: Any, container: ViewGroup): View {
            return when (item) {
                is BannerBean -> {
                    item.run {
                        // Type 0 requires `PromotionInfo` data, and any other data throws
                        // `ClassCastException`; type 16 and unknown types get an empty placeholder
                        // view.
                        when (getType()) {
                            16 -> {
                                View(context)
                            }
                            0 -> {
                                BannerViewFactory.createBannerView(context, getData() as PromotionInfo)
                            }
                            else -> {
                                View(context)
                            }
                        }
                    }

                }
                else -> View(context)
            }
        }

        // Only promotion data reaches `clickBannerView`, and the flow-card log is written after
        // the callback returns; `NativeAdData` and any other data are ignored.
        override fun onItemClick(position: Int, item: Any) {
            if (item is BannerBean) {
                item.getData().let {
                    when (it) {
                        is PromotionInfo -> {
                            clickBannerView?.let { onClick ->
                                onClick.invoke(it)
                                SquareEventLogger.logFlowCard("operation_entrance", "banner", "home", it.title)
                            }
                        }
                        is NativeAdData -> {

                        }
                        else -> {}
                    }
                }
            }
        }

        // Fires on every page change, including auto-play; the tracked title is null for
        // non-promotion pages.
        override fun onItemSelected(position: Int, item: Any) {
            if (item is BannerBean) {
                val bannerBean = item.getData() as? PromotionInfo
                StatisticsEvents.trackDeepEvent("operation_entrance", text = bannerBean?.title, type = "banner")
                onPageSelected?.invoke(item.getData() as? PromotionInfo)
            }
        }
    }

    /**
     * Pages without `banner_trans_view` are left unchanged. Within [-1, 1] that child is shifted
     * by half its width times the position. For example, width 400 and f = -0.5 give -100. Beyond
     * that range it resets to 0.
     */
    private object BannerPageTransformer : ViewPager.PageTransformer {
        override fun transformPage(page: View, f: Float) {
            val transformView: View = page.findViewById(R.id.banner_trans_view) ?: return
            val transX: Float
            transX = if (f < -1) {
                0f
            } else if (f <= 0) { //[-1,0]
                transformView.width / 2.0f * f
            } else if (f <= 1) { // (0,1]
                transformView.width / 2.0f * f
            } else {
                0f
            }
            transformView.translationX = transX
        }
    }
}
