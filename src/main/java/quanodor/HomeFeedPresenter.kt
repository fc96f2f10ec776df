/*
 * Drives the home template feed. It loads pages from a FeedRepository on the IO dispatcher, merges
 * promotions, banner lists and native ads into one shared items list, and pushes that list to the
 * attached TemplateRecyclerCallback view. Control enters through lifecycle callbacks (onShow,
 * onResume, onPause, cancel) and list gestures (pullDownRefresh, loadMore). All of these reach
 * loadFeed through its three-state append mode. Ad callbacks, EventBus messages and the promotion
 * retry all edit items in place and then refresh the view or notify the adapter. The presenter
 * registers with EventBus when it is constructed, and cancel must be called to unregister it and
 * release the ad manager.
 */
package quanodor

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.collection.ArrayMap
import com.camera.lite.business.promotion.PromotionBanner as PromotionInfo
import com.camera.lite.business.promotion.PromotionManager
import com.belsaren.quanodor.free.CameraApp
import com.belsaren.quanodor.free.square.bean.Artifact
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.belsaren.quanodor.ugc.bean.SquareCallback
import com.belsaren.quanodor.ugc.bean.Timestamped
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.base.BaseFragment
import com.fennomex.camera.lite.AppHelper
import com.fennomex.camera.lite.ad.Ads
import com.fennomex.camera.lite.ad.NativeFlowAdManager
import com.fennomex.camera.lite.home.template.model.FeedRepository
import com.fennomex.camera.lite.home.template.model.FeedType
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.EventBusUtils.EventMessage
import defPackage.LoginDialogActivity
import defPackage.MaterialDetailNavigator
import defPackage.TemplateRecyclerCallback
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Acts as the controller for the home feed and also handles the like, use, delete, report and
 * share actions raised from feed cards.
 */
class HomeFeedPresenter : BasePresenter2(), EventBusUtils.Registrable, TemplateFeedView, MaterialOperation {

    /**
     * Feed entries in display order. This list is passed to the view and adapter after each
     * change, and an edit made here shows only after one of those calls or an adapter notify
     * follows it.
     */
    private val items = kotlin.collections.ArrayList<FeedBean>()
    private val promoProvider = PromotionCache()
    private var templateModel: FeedRepository? = null
    /**
     * Paging cursor taken from the offset of the last successful result. Pull-down and load-more
     * fetches send it, but the first load's fetchPage() call does not.
     */
    private var nextCursor: Long = 0
    private var adManager: NativeFlowAdManager? = null
    /**
     * Set when buildPromoList finds no cached banners; scheduleLoadPromo does nothing while this
     * is false.
     */
    private var promoPending = false
    /**
     * Retry budget shared across the presenter's lifetime. Each scheduled attempt spends one,
     * including the recursive ones, and this class never resets it.
     */
    private var retryCount = 3
    private val delayMs = 2000L
    private var pendingLike: LikeRequest<SquareCallback, Boolean>? = null

    init {
        templateModel = FeedRepository(FeedType.HOME_TEMPLATE)
        // Pairs with the unregister in cancel; the bus keeps delivering events to this presenter
        // until then.
        EventBusUtils.register(this)
    }

    override fun onShow() {
        initAd()
        loadFeed(append = null)
    }

    override fun pullDownRefresh() {
        loadFeed(append = false)
    }

    override fun loadMore() {
        loadFeed(append = true)
    }

    /**
     * Nulling templateModel makes any later loadFeed return at once. Clearing items means
     * autoRefreshIfNeeded no longer triggers a refresh, and unregistering stops events from
     * editing the cleared list.
     */
    override fun cancel() {
        super<BasePresenter2>.cancel()
        adManager?.release()
        adManager = null
        items.clear()
        templateModel = null
        EventBusUtils.unregister(this)
    }

    /**
     * append is a three-state mode: null is the first load (cache first, shows the loading
     * view), false is pull-down (replaces the list), and true is load-more (appends).
     */
    private fun loadFeed(append: Boolean?) {
        // After cancel the repository is gone, so the load is skipped silently.
        val repo = templateModel ?: return
        launchMain {
            // Label attached to every reportRefresh call made for this load.
            val pullDownMode = when (append) {
                null -> "auto_refresh"
                false -> "pull_down"
                true -> "load_more"
            }
            try {
                if (append == null) {
                    getView2()?.showLoading()
                }
                // First load prefers cached data and falls back to fetchPage() with no cursor.
                // Pull-down first forces a promotion refresh and then refetches from nextCursor.
                // Load-more requests from nextCursor with the append flag set.
                val result = withContext(Dispatchers.IO) {
                    when (append) {
                        null -> repo.loadFromCache()
                            ?: repo.fetchPage()
                        false -> {
                            PromotionManager.forceRefresh(5, CameraApp.getAppContext())
                            repo.fetchPage(nextCursor, false)
                        }
                        true -> repo.fetchPage(nextCursor, true)
                    }
                }

                // The view may have been detached while the fetch ran; in that case the result is
                // dropped without touching items or nextCursor.
                val view = getView2() as? TemplateRecyclerCallback ?: return@launchMain
                view.hideLoading()

                if (result.isSuccess) {
                    nextCursor = result.offset
                    val ctx = view.getHostContext() ?: CameraApp.getAppContext()

                    // For first load and pull-down, the page is decorated before merging. The
                    // promotion block goes to index 0, then, when AppHelper.isEnabled() is true, a
                    // banner-list entry goes in front of it, so the banner list ends up first.
                    if (append != true) {
                        FeedHelper.insertPromo(ctx, PromotionManager.getCachedBanners(5, ctx))
                        FeedHelper.insertFeed(result.items)
                        insertPromotions(result.items)
                        if (AppHelper.isEnabled()) {
                            (result.items as? ArrayList<FeedBean>)?.add(0, FeedBean(buildPromoList()))
                        }
                    } else {
                        FeedHelper.insertFeedMore(result.items)
                    }

                    // Pull-down replaces the list but keeps the old type-3 entries at the tail.
                    // Example: old items [A(type 3), B, C] with new page [D, E] become [D, E, A].
                    // First load and load-more append instead.
                    if (append == false) {
                        val retained = items.filter { it.getType() == 3 }
                        items.clear()
                        items.addAll(result.items)
                        items.addAll(retained)
                    } else {
                        items.addAll(result.items)
                    }

                    // maybeShowAd runs after the merge, so its anchor index refers to the final
                    // list.
                    if (append != true) {
                        maybeShowAd()
                    }

                    // The flag tells the view whether more pages exist; first load also reports
                    // through onLoadMoreComplete.
                    if (append == false) {
                        view.onRefreshComplete(!result.finished)
                    } else {
                        view.onLoadMoreComplete(!result.finished)
                    }
                    view.setItemsWithFlag(items, append == true)

                    // The anchor moves from 1 to 2 under the same AppHelper.isEnabled() condition
                    // that adds the extra head entry above.
                    if (append != true) {
                        adManager?.let {
                            it.start()
                            val mgr = adManager
                            if (AppHelper.isEnabled()) {
                                mgr?.setAnchorPosition(2)
                            } else {
                                mgr?.setAnchorPosition(1)
                            }
                            mgr?.setAdOffset(1)
                        }
                    }

                    reportRefresh(pullDownMode, "ok", null)
                    // Only the first load chains an auto refresh, and that refresh fires only when
                    // the cache is not fresh.
                    if (append == null) {
                        autoRefreshIfNeeded()
                    }
                } else {
                    // An unsuccessful result leaves items and nextCursor untouched.
                    when (append) {
                        null -> view.showEmpty()
                        false -> view.onRefreshComplete(false)
                        true -> view.onLoadMoreComplete(false)
                    }
                    reportRefresh(pullDownMode, "no more", null)
                }
            } catch (e: UploadException) {
                val view = getView2() as? TemplateRecyclerCallback ?: return@launchMain
                when (append) {
                    null -> view.showError(e.messageText ?: "")
                    false -> view.onRefreshComplete(message = e.messageText ?: "")
                    true -> view.onLoadMoreComplete(message = e.messageText ?: "")
                }
                reportRefresh(pullDownMode, "error", e.errorCode.toString())
            }
        }
    }

    // Puts the promotion block at the head of a freshly loaded page
    private fun insertPromotions(list: List<FeedBean>) {
        val promotions = ArrayList<PromotionInfo>()
        promoProvider.copyPromotions(promotions)
        // Filled from the promotion cache into a new list; the page gets no promotion entry when
        // that list stays empty.
        if (promotions.isNotEmpty()) {
            (list as ArrayList<FeedBean>).add(0, FeedBean(2048, promotions))
        }
    }

    /**
     * Inserts an ad entry straight into items only when Ads.getInterface() reports nothing loaded,
     * items is non-empty and ScreenUtils.isActive passes. The entry goes at the manager's ad
     * position when the list is longer than that position. Example: anchor 1 with 10 items puts
     * the ad at index 1 and moves the old item 1 to index 2. With no current ad, a
     * PlaceholderAd(null) is wrapped instead.
     */
    private fun maybeShowAd() {
        val mgr = adManager ?: return
        val provider = Ads.getInterface()
        if (!provider.isLoaded && items.isNotEmpty()) {
            val ctx = CameraApp.getAppContext()
            if (!ScreenUtils.isActive(ctx)) return

            mgr.start()
            if (AppHelper.isEnabled()) {
                mgr.setAnchorPosition(2)
            } else {
                mgr.setAnchorPosition(1)
            }

            val anchor = mgr.getAdPosition()
            if (mgr.canShowAd() && items.size > anchor) {
                val native = mgr.getCurrentAd() ?: PlaceholderAd(null)
                items.add(anchor, FeedBean(768, NativeAdBean(32, native)))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventMessage<*>?) {
        var needRefresh = false

        if (event?.code == 15) {
            val isUnlocked = FollowInsManager.isFollowed()
            if (!isUnlocked) return

            // Only type-3 sticker entries are touched, and the view is refreshed only if at least
            // one of them changed.
            for (bean in items) {
                if (bean.getType() == 3 && bean.getData() is StickerInfo) {
                    val item = bean.getData() as StickerInfo
                    if (item.payType == UnlockType.INS) {
                        (bean.getData() as StickerInfo).checked = isUnlocked
                        needRefresh = true
                    }
                }
            }
            if (!needRefresh) return

            val view = getView2() as? TemplateRecyclerCallback
            view?.setItemsWithFlag(items, false)
            return
        }

        if (event?.code == 8 && event.data is Array<*>) {
            val arr = event.data as Array<*>
            if (arr.isNotEmpty() && arr[0] is Long) {
                val numArr = arr as Array<Long>
                val adapter = findAdapter()
                adapter?.updateItemStatus(MaterialBean(numArr[0]), numArr[1] == 1L, true)
            }
        }
    }

    override fun onResume() {
        // Refills ads, refreshes stale data and, while banners are still missing, starts the
        // delayed promotion retry.
        adManager?.checkAndRefill()
        autoRefreshIfNeeded()
        scheduleLoadPromo()
    }

    override fun onPause() {
        adManager?.markPendingShow()
    }

    override fun onTemplateClick(templateId: String) {
        // Clicks rejected by ClickUtils.isClickAllowed are dropped before any lookup.
        if (!ClickUtils.isClickAllowed()) return

        // Linear search by StickerInfo id, and unknown ids are ignored. The reported position is
        // the index minus one, so a card at index 3 is sent as "2".
        var position = 0
        var found = false
        for (item in items) {
            val resource = item.getData() as? StickerInfo
            if (resource?.id == templateId) {
                found = true
                break
            }
            position++
        }
        if (!found) return

        val item = items[position]
        val sticker = item.getData() as? StickerInfo ?: return

        StatisticsEvents.trackContentClick(
            "template_card",
            container = "home_page",
            contentId = sticker.id,
            categoryId = sticker.categoryId.toString(),
            position = (position - 1).toString(),
            subClassId = sticker.recId,
            sessionId = sticker.index.toString(),
            strategy = sticker.strategy,
            contentType = "cutout_template",
            flag = "picture"
        )

        // Deep link for template_detail carrying the category id, topic name, selected template id
        // and strategy. Navigation needs a host context and is skipped without one.
        val uri = DeepLinkNavigator.buildUri("template_detail").buildUpon()
            .appendQueryParameter("extra_id", sticker.categoryId.toString())
            .appendQueryParameter("extra_title", sticker.topicName)
            .appendQueryParameter("selected", sticker.id)
            .appendQueryParameter("strategy", sticker.strategy)
            .build().toString()

        val ctx = getView2()?.getHostContext()
        ctx?.let {
            DeepLinkNavigator.navigate(uri, it)
        }
    }

    private fun initAd() {
        // Creates the manager only once. If the view, its host context or its recycler is missing,
        // nothing is created and the next onShow tries again.
        if (adManager != null) return

        val view = getView2() as? TemplateRecyclerCallback ?: return
        val ctx = view.getHostContext() ?: return
        val recycler = view.getRecyclerView() ?: return

        val mgr = NativeFlowAdManager(
            ctx,
            69, AdPlacementKeys.templateFeedsTopKey,
            70, AdPlacementKeys.templateFeedsKey,
            "template_feeds_page",
            object : NativeFlowAdManager.AdEventListener {
                override fun onAdShown(pos: Int, adBean: NativeAdBean?) {
                    // A pos equal to items.size appends at the end; a pos outside 0..size or a
                    // null bean is ignored.
                    if (pos < 0 || pos > items.size || adBean == null) return
                    val feedBean = FeedBean(768, adBean)
                    val adapter = findAdapter() ?: return
                    items.add(pos, feedBean)
                    adapter.setDataWithoutNotify(items)
                    adapter.notifyItemInserted(pos)
                }

                override fun onAdShownWithFlag(pos: Int, adBean: NativeAdBean?, lock: Boolean) {
                    if (pos < 0 || pos > items.size || adBean == null) return
                    val feedBean = FeedBean(768, adBean)
                    val adapter = findAdapter() ?: return
                    // Replaces the entry and notifies one item when a type-768 ad already sits at
                    // pos; otherwise it inserts and redraws the whole list.
                    if (items.getOrNull(pos)?.getType() != 768) {
                        items.add(pos, feedBean)
                        adapter.setDataWithoutNotify(items)
                        adapter.notifyDataSetChanged()
                    } else {
                        items[pos] = feedBean
                        adapter.setDataWithoutNotify(items)
                        adapter.notifyItemChanged(pos)
                    }
                }

                override fun onEvent(pos: Int, extras: Bundle?) {}
            },
            recycler as ViewGroup
        )
        mgr.setSingleColumn(false)
        mgr.setAllowCache(true)

        adManager = mgr
    }

    /**
     * Returns null when the view is detached, has no recycler, or its adapter is not a
     * FeedAdapter, and callers then skip their update.
     */
    private fun findAdapter(): FeedAdapter? {
        val view = getView2() as? TemplateRecyclerCallback ?: return null
        val rv = view.getRecyclerView() ?: return null
        return rv.adapter as? FeedAdapter
    }

    /**
     * mode is auto_refresh, pull_down or load_more, and result is ok, no more or error; errorCode
     * is set only on the error path.
     */
    private fun reportRefresh(mode: String? = null, result: String? = null, errorCode: String? = null) {
        StatisticsEvents.trackPositionChange(
            "flow_refresh",
            resultCode = errorCode,
            type = mode,
            action = result,
            fromSource = "home_page"
        )
    }

    override fun likeMaterial(materialBean: MaterialBean, likeType: Boolean) {
        requestLike(MaterialRepository.default, materialBean, likeType)
    }

    private fun <T : SquareCallback> requestLike(
        loader: UgcLikeCountLoader<T>, callback: T, likeType: Boolean
    ) {
        val view = getView2() as? BaseFragment ?: return
        // A logged-out user gets the request stored in pendingLike and a login dialog instead of a
        // call.
        if (!AccountManager2.isLoggedIn()) {
            pendingLike = LikeRequest(1, callback, likeType)
            LoginDialogActivity.start(view.activity, 9100, "like")
            return
        }

        // Skips a second request while one for the same item is still running
        val tag = callback.javaClass.simpleName + ":" + callback.getTimestamp()
        // Example: a MaterialBean with timestamp 42 is keyed as "MaterialBean:42", and a second
        // tap before the callback returns is dropped.
        if (pendingKeys.indexOfKey(tag) >= 0) return
        pendingKeys.put(tag, likeType)

        // On success the outcome is posted over EventBus (code 7 for Artifact, 8 for MaterialBean)
        // instead of being applied here; the code-8 message returns through onEventMainThread.
        loader.queryLikeCount(callback, likeType, object : ApiCallback.Callback2<Boolean> {
            override fun onSuccess(isLiked: Boolean) {
                pendingKeys.remove(tag)
                // The key is freed first, so results that arrive after the host activity is
                // finishing or destroyed still unblock later requests.
                if (view.activity?.isFinishing == true || view.activity?.isDestroyed == true) return
                if (callback is Artifact || callback is MaterialBean) {
                    EventBusUtils.post(
                        EventMessage(
                            if (callback is Artifact) 7 else 8,
                            arrayOf(callback.getTimestamp(), if (isLiked) 1L else 0L)
                        )
                    )
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                // The requested state is read before removal and its inverse is passed to the
                // adapter. A failed like therefore shows unliked, and a failed unlike shows liked.
                val prev = pendingKeys[tag]
                pendingKeys.remove(tag)
                if (view.activity?.isFinishing == true || view.activity?.isDestroyed == true) return

                val adapter = findAdapter()
                adapter?.updateItemStatus(callback as Timestamped, prev == false, false)
            }
        })
    }

    override fun useMaterial(context: Context, materialBean: MaterialBean) {
        // A material priced exactly 900000 goes through MaterialRouter; every other price opens
        // the material detail page.
        if (materialBean.toMaterialInfo().price == 900000) {
            MaterialRouter.handleClick(context, materialBean, "flow_apply_btn")
            return
        }
        MaterialDetailNavigator.openMaterial(context, materialBean, "flow_apply_btn", "")
    }

    private fun autoRefreshIfNeeded() {
        val repo = templateModel
        // Triggers a pull-down only when the repository is missing or its cache is not fresh,
        // items is non-empty, and the view accepts beginRefresh().
        if (repo == null || !repo.isCacheFresh()) {
            if (items.isNotEmpty()) {
                val view = getView2() as? TemplateRecyclerCallback
                if (view != null && view.beginRefresh()) {
                    pullDownRefresh()
                }
            }
        }
    }

    override fun isLoggedIn(context: Context?): Boolean {
        return AccountManager2.isLoggedIn()
    }

    override fun deleteMaterial(materialBean: MaterialBean) {
        super.deleteMaterial(materialBean)
    }

    override fun reportMaterial(context: Context, materialBean: MaterialBean) {
        super.reportMaterial(context, materialBean)
    }

    override fun shareMaterial(context: Context, materialBean: MaterialBean) {
        super.shareMaterial(context, materialBean)
    }

    /**
     * Builds the head banner list from cached banners. With none cached, it returns a single
     * default banner and sets promoPending so onResume retries.
     */
    private fun buildPromoList(): ArrayList<BannerBean> {
        val result = ArrayList<BannerBean>()
        val ctx = getView2()?.getHostContext() ?: return result
        val raw = PromotionManager.getCachedBanners(0, ctx)
        val list = ArrayList<BannerBean>()
        for (item in raw) list.add(BannerBean(item))

        if (list.isEmpty()) {
            promoPending = true
            result.add(BannerBean(PromotionInfo.createDefault()))
            return result
        }

        // VIP-only promotions are hidden from other users
        val filtered = list.filter { bean ->
            AdFreeChecker.isAdFree() || (bean.getData() as? PromotionInfo)?.isVipOnly() != true
        }
        runCatching { result.addAll(filtered) }
        return result
    }

    // Retries loading promotions while none are available yet
    private fun scheduleLoadPromo() {
        // Example: with retryCount 3 and banners still missing, attempts run about 2, 4 and 6
        // seconds after onResume and then stop for good.
        if (!promoPending || retryCount <= 0) return
        retryCount--
        launchMain {
            delay(delayMs)
            // A detached view ends this attempt without scheduling another.
            val ctx = getView2()?.getHostContext() ?: return@launchMain
            val raw = PromotionManager.getCachedBanners(0, ctx)
            val list = ArrayList<BannerBean>()
            for (item in raw) list.add(BannerBean(item))

            if (list.isEmpty()) {
                scheduleLoadPromo()
                return@launchMain
            }
            promoPending = false

            // The loaded promotions are applied only when the head item is a type-2304 entry.
            // promoPending is cleared either way.
            val headItem = items.firstOrNull() ?: return@launchMain
            if (headItem.getType() == FeedBean.TYPE_BANNER_LIST) {
                headItem.setData(list)
                val view = getView2() as? TemplateRecyclerCallback
                view?.setItems(items)
            }
        }
    }

    /**
     * The view held by BasePresenter2; it may be null, so every caller checks it.
     */
    private fun getView2() = view

    /**
     * In-flight like requests keyed by class name and timestamp, each mapped to its requested
     * state, which onFailure reads back.
     */
    private val pendingKeys = ArrayMap<String, Boolean>()
}
