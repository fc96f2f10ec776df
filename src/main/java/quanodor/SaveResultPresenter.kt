/*
 * Runs the page shown after an image is saved: it chooses a layout from ResultPageConfig, loads a
 * paged feed with a native banner ad slotted in, builds the share target list, and handles
 * sharing, watermark removal and likes on feed cards. setData and setImagePaths fill the state
 * that onPageShown, sharing, saving and every log call read, so they should run before the page is
 * shown. The presenter registers on EventBusUtils when it is constructed and unregisters in
 * cancel, which also releases the banner ad manager and the wallpaper helper. Like requests are
 * deduplicated through likeStates, and their results return as bus events that onEventMainThread
 * applies to the list adapter.
 */
package quanodor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.ViewGroup
import androidx.collection.ArrayMap
import com.bb.inapp.billing.api.BillingService
import com.belsaren.quanodor.free.model.DownloadTask
import com.belsaren.quanodor.free.square.bean.Artifact
import com.belsaren.quanodor.free.square.bean.Mission
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.belsaren.quanodor.ugc.bean.SquareCallback as LikeableBean
import com.belsaren.quanodor.ugc.bean.Timestamped as UgcItem
import com.belsaren.quanodor.ugc.bean.getId
import com.fennomex.camera.account.AccountManager2 as AccountHelper
import com.fennomex.camera.base.DisplayUtils as DisplayUtil
import com.fennomex.camera.lite.ad.AdPreloader
import com.fennomex.camera.lite.ad.Ads
import com.fennomex.camera.lite.ad.NativeFlowAdManager
import com.fennomex.camera.lite.ad.RewardAdManager
import com.fennomex.camera.lite.socialshare.ShareIntents as ShareHelper
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.statistics.StatisticsLogger
import com.fennomex.camera.lite.utils.ClickUtils as ClickUtil
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.FileUtils2 as FileUtil
import com.fennomex.camera.lite.utils.ShareAppManager as ResolveInfoListUtil
import com.fennomex.camera.lite.utils.ShareAppManager as ShareAppLoader
import defPackage.ArtifactNavigator
import defPackage.ArtifactReporter
import defPackage.ItemType
import defPackage.LoginDialogActivity
import defPackage.MaterialDetailNavigator as MaterialEditLauncher
import defPackage.MomentUploadActivity as PublishLauncher
import defPackage.SubscribeActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Most artifact callbacks are empty here, while artifact navigation, reporting and the login check
 * delegate to shared helpers.
 */
class SaveResultPresenter : BasePresenter2(), EventBusUtils.Registrable, LogSender,
    ShareAppAdapter.ShareAppListener, ArtifactContract, MaterialOperation {

    /** A material card's topic (MaterialBase's meaning; the post cards name none here). */
    override fun openTopic(context: Context, label: String?, from: String?) =
        super<MaterialOperation>.openTopic(context, label, from)

    /**
     * The callbacks from here through onArtifactClick do nothing on this page.
     */
    override fun onArtifactLike(artifact: Artifact?, isLiked: Boolean) {
    }

    override fun onArtifactShare(artifact: Artifact?) {
    }

    override fun onArtifactDelete(artifact: Artifact?) {
    }

    override fun onArtifactAction(actionType: String?, entryFrom: Int, artifact: Artifact?, fromSource: String?) {
    }

    override fun onArtifactClick(artifact: Artifact?) {
    }

    override fun openArtifactById(context: Context, artifactId: Long, type: String?, fromSource: String?) {
        ArtifactNavigator.openArtifactById(context, artifactId, type, fromSource)
    }

    override fun openArtifact(context: Context, artifact: Artifact, entryFrom: String, fromSource: String) {
        ArtifactNavigator.openArtifact(context, artifact, entryFrom, fromSource)
    }

    override fun reportArtifact(context: Context?, id: Long, actionType: Int, fromSource: String?, entryResult: String?) {
        ArtifactReporter.report(context, id, actionType, fromSource, entryResult)
    }

    override fun isLoggedIn(context: Context?) = AccountHelper.isLoggedIn()

    /**
     * Materials whose classifyOne equals 900000L go through MaterialRouter.handleClick, and all
     * others open in MaterialEditLauncher with an empty last argument; both tag the source as
     * flow_apply_btn.
     */
    override fun useMaterial(context: Context, materialBean: MaterialBean) {
        if (materialBean.classifyOne == 900000L) {
            MaterialRouter.handleClick(context, materialBean, "flow_apply_btn")
        } else {
            MaterialEditLauncher.openMaterial(context, materialBean, "flow_apply_btn", "")
        }
    }

    // The page's cards offer no material share.
    override fun shareMaterial(context: Context, materialBean: MaterialBean) {
    }

    /**
     * Supplies the source, position, category and resource fields used by every log and
     * content-flow event; stays null until setData.
     */
    private var shareInfo: DownloadTask? = null
    private var mission: Mission? = null
    /**
     * Read once in init from BillingService; together with watermarkRemoved it decides
     * isWatermarkFree and the free or watermark log value.
     */
    private var hasWatermark = false
    /**
     * Set only after a subscription check or a reward, and from then on getSavePath returns
     * savedPath instead of originalPath.
     */
    private var watermarkRemoved = false
    private var originalPath: String? = null
    private var pathNoWatermark: String? = null
    /**
     * Path of the copy written by saveImageToGallery; it remains null if that copy fails.
     */
    private var savedPath: String? = null
    /**
     * Holds a like made while logged out, recorded just before the login dialog opens.
     */
    private var pendingLike: LikeRequest<LikeableBean, Boolean>? = null
    /**
     * Set in onResume, so reportDuration measures from the latest resume.
     */
    private var startTime = 0L
    /**
     * Offset returned by the last non-empty feed page; loadFeed(true) continues from it.
     */
    private var nextCursor = 0L
    private var bannerAd: NativeFlowAdManager? = null
    private var peekHeight = 0f
    /**
     * Nulled in cancel, so afterwards the wallpaper entry is dropped from the share list, because
     * canSetWallpaper returns false.
     */
    private var wallpaperHelper: WallpaperSetter? = WallpaperSetter()

    /**
     * Maps "ClassName:id" to the requested like value while that request is in flight; a second
     * tap on the same item is ignored until the first one finishes.
     */
    private val likeStates = ArrayMap<String, Boolean>()

    /**
     * Registering here means cancel must run so the bus no longer holds this presenter.
     */
    init {
        hasWatermark = BillingService.hasActiveSubscription(AppContext.getContext())
        EventBusUtils.register(this)
    }

    /**
     * The FEED layout builds the banner ad manager before loadFeed, because insertBannerAd and the
     * post-load ad calls read bannerAd. The AD layout only preloads two placements. The chosen
     * hint is logged as feed or banner. In every case the list then receives one FeedBean built
     * with 1792 and no payload.
     */
    fun onPageShown() {
        val pageType = getPageType()
        var adHint: String? = null
        when (pageType) {
            ItemType.FEED -> {
                initBannerAd()
                loadFeed()
                adHint = "feed"
            }
            ItemType.AD -> {
                AdPreloader.preload("QUANODOR2_Result_NativeBanner_50_VC92")
                AdPreloader.preload("QUANODOR2_ResultRemoveDialog_NativeBanner_50_VC88")
                adHint = "banner"
            }
            else -> {}
        }
        StatisticsLogger.logEvent(
            "saved_page", shareInfo?.source, shareInfo?.position, null, mission?.getMissionId()?.toString() ?: "null",
            shareInfo?.category, adHint, null
        )
        // Stored for getPeekHeight; a missing host context gives 0.
        peekHeight = computePeekHeight(pageType)
        (view as? FeedView)?.showFeedList(listOf(FeedBean(1792, null)), false)
    }

    /**
     * onPageShown logs these values right away, so set them first or the event carries nulls.
     */
    fun setData(downloadTask: DownloadTask?, mission: Mission?) {
        shareInfo = downloadTask
        this.mission = mission
    }

    override fun cancel() {
        super<BasePresenter2>.cancel()
        bannerAd?.release()
        wallpaperHelper?.cancelJob()
        wallpaperHelper = null
        EventBusUtils.unregister(this)
        ShareAppLoader.getInstance().release()
    }

    /**
     * Taps are dropped when there is no host context or when ClickUtil rejects a repeated click.
     * The preset entry is the wallpaper item and the pinned entry is the in-app post item built in
     * getShareItems; each takes its own branch and returns early.
     */
    override fun onAppSelected(appData: ShareAppInfo?) {
        val context = this.view?.getHostContext() ?: return
        if (!ClickUtil.canClick()) {
            return
        }

        if (appData?.isPreset() == true) {
            sendLogClick("setbg")
            wallpaperHelper?.showSettingDialog(context, getSavePath())
            return
        } else if (appData?.isPinned() == true) {
            (context as? Activity)?.let { activity ->
                sendLogClick("publish")
                // Publishing prefers the copy from saveImageToGallery and falls back to the
                // unwatermarked path; a missing mission is sent as -1.
                val path = savedPath ?: pathNoWatermark
                val missionId = mission?.getMissionId() ?: -1L
                PublishLauncher.start(
                    activity, 10001, path, missionId, null, 0, shareInfo?.source, null, null, "0"
                )
            }
            return
        }


        // 尝试转发
        var shareText = ""
        // Share text is added only when ShareTextProvider allows it. Instagram first gets the
        // quanodor_def_tag string plus a space, then the tag and link are appended with no
        // separator. Otherwise the text stays empty rather than null.
        if (ShareTextProvider.shouldAppendShareText()) {
            if (appData?.getPackageName() == "com.instagram.android") {
                shareText += context.getString(com.ptu.photoeditor.R.string.quanodor_def_tag) + " "
            }
            shareText += ShareTextProvider.getShareTag(context)
            shareText += ShareTextProvider.getShareLink()
        }
        shareToApp(appData, shareText)
        sendLogClick("share", appData?.getPackageName())
        shareInfo?.let {
            StatisticsEvents.trackContentFlow(
                "content_saved", it.category,
                it.resourceId, it.resourceName, "saved_page", it.resourceType, it.topic, "share",
                appData?.getPackageName()
            )
        }
        StatisticsEvents.trackSimpleEvent("done_page_share")
    }

    /**
     * Passes a null target and null text, so ShareHelper picks the chooser with the image only.
     */
    override fun onMoreClicked() {
        sendLogClick("share", "more")
        shareInfo?.let {
            StatisticsEvents.trackContentFlow(
                "content_saved", it.category,
                it.resourceId, it.resourceName, "saved_page", it.resourceType, it.topic, "share",
                "more"
            )
        }
        shareToApp(null, null)
    }

    fun setImagePaths(originalPath: String, pathNoWatermark: String) {
        this.originalPath = originalPath
        this.pathNoWatermark = pathNoWatermark
    }

    /**
     * After a reward whose copy failed, watermarkRemoved is true but savedPath is null, so this
     * returns "" rather than falling back to originalPath.
     */
    fun getSavePath() = if (watermarkRemoved) savedPath ?: ""
    else originalPath ?: ""

    /**
     * The style value is used as an ordinal; a value outside the range of ItemType constants
     * throws ArrayIndexOutOfBoundsException.
     */
    fun getPageType() = ItemType.values()[ResultPageConfig.getStyle()]

    fun isWatermarkFree() = hasWatermark || watermarkRemoved

    /**
     * The subscription is checked again at click time, so a purchase made after the page opened
     * removes the watermark directly. Without a subscription, the button starts a rewarded ad, and
     * the close control shows a tip and logs wm_x.
     */
    fun onWatermarkAction(clickOnBtn: Boolean) {
        sendLogClick(if (clickOnBtn) "wm_btn" else "wm_x")

        if (BillingService.hasActiveSubscription(AppContext.getContext())) {
            watermarkRemoved = true
            saveImageToGallery()
        } else if (clickOnBtn) {
            showRewardAd()
        } else {
            (view as? FeedView)?.showRemoveWatermarkTip()
            StatisticsLogger.logEvent("wm_x", "saved_page", null, "wm_x", null, null, null, null)
        }
    }

    /**
     * Loading is hidden on shown, rewarded and failed; only a reward marks the watermark removed
     * and saves the copy.
     */
    fun showRewardAd() {
        view?.showLoading()
        val context = view?.getHostContext() ?: return
        RewardAdManager.getInstance().init(context, object : RewardAdManager.RewardAdCallback {
            override fun onAdShown() {
                view?.hideLoading()
            }

            override fun onRewarded() {
                view?.hideLoading()
                watermarkRemoved = true
                saveImageToGallery()
            }

            override fun onAdFailed(error: AdError?) {
                view?.hideLoading()

                view?.getHostContext()?.let {
                    (view as? FeedView)?.showError(
                        it.getString(com.camera.menu.R.string.please_try_again_later), true
                    )
                }
            }
        })

        // Loading happens after init so that the callback above is registered when the ad reports
        // back.
        RewardAdManager.getInstance().loadAd("QuanoDor2_ResSave_Rewarded")
    }

    fun onPayClick() {
        StatisticsLogger.logEvent("wm_x", "saved_page", null, "wm_x", null, null, "pay", null)
        (view?.getHostContext() as? Activity)?.let {
            SubscribeActivity.launchActivity(
                it, 1021, "saved_page", shareInfo?.category, "wm_x", extraId = shareInfo?.position
            )
        }
    }

    /**
     * Copies the unwatermarked image to a new gallery path, keeping .png for PNG sources and using
     * .jpg for anything else, so a source ending in .webp is saved as .jpg. On success it records
     * savedPath, asks the media scanner to index the file and posts event 18 with the original and
     * new paths. The view is told the result in both cases, and any exception is reported as
     * failure.
     */
    private fun saveImageToGallery() {
        val context = view?.getHostContext() ?: return
        val original = pathNoWatermark ?: ""
        val suffix = if (original.endsWith(".png")) ".png" else ".jpg"
        val path = FileUtil.createImagePath(context, suffix)
        try {
            val success = FileUtil.copyFile(context, original, path)
            if (success) {
                savedPath = path
                context.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(File(path))
                    )
                )
                EventBusUtils.post(EventBusUtils.EventMessage(18, arrayOf(originalPath, path)))
            }
            (view as? FeedView)?.onRemoveWatermarkResult(success)
        } catch (e: Exception) {
            (view as? FeedView)?.onRemoveWatermarkResult(false)
        }
    }

    /**
     * checkAndRefill pairs with markPendingShow in onPause so the banner can refresh after the
     * page returns.
     */
    fun onResume() {
        startTime = SystemClock.elapsedRealtime()
        bannerAd?.checkAndRefill()
    }

    fun onPause() {
        bannerAd?.markPendingShow()
    }

    /**
     * The duration is in milliseconds since the last onResume; if onResume never ran, startTime is
     * 0 and this logs the time since boot.
     */
    fun reportDuration() {
        StatisticsLogger.logEventWithTime(
            "done_page_duration", null, null, null, null, null, null, null,
            SystemClock.elapsedRealtime() - startTime, 0L
        )
    }

    fun getPeekHeight() = peekHeight
    /**
     * Appends the next page from nextCursor.
     */
    fun loadMore() = loadFeed(true)

    /**
     * The order is the wallpaper entry (only when the saved image is large enough), then the
     * in-app post entry, then the installed share apps. The preset and pinned flags are what route
     * taps to onAppSelected's special branches.
     */
    fun getShareItems(): List<ShareAppInfo> {
        val shareList = ResolveInfoListUtil.getInstance()
        val appList = shareList.getShareApps()

        val shareItems = arrayListOf<ShareAppInfo>()
        if (canSetWallpaper()) {
            val wallpaperApp = ShareAppInfo()
            val context = view?.getHostContext()
            wallpaperApp.setAppName(context?.getString(com.ptu.photoeditor.R.string.title_set_wallpaper))
            wallpaperApp.setIconRes(com.ptu.photoeditor.R.drawable.icon_set_wallpaper)
            wallpaperApp.setPreset(true)
            shareItems.add(wallpaperApp)
        }

        if (ShareTextProvider.isPostEnabled()) {
            val postarApp = ShareAppInfo().apply {
                setAppName(view?.getHostContext()?.getString(com.ptu.photoeditor.R.string.app_name))
                setIconRes(com.ptu.photoeditor.R.drawable.icon_post_quanodor)
                setPinned(true)
            }
            shareItems.add(postarApp)
        }

        if (!appList.isNullOrEmpty()) {
            shareItems.addAll(appList)
        }
        return shareItems
    }

    fun canSetWallpaper(): Boolean = wallpaperHelper?.isLargeEnough(getSavePath()) ?: false

    // When append is true the next page is loaded from the last cursor; otherwise the list starts over.
    private fun loadFeed(append: Boolean = false) {
        launchMain {
            // A fresh load starts from page 0. Paging continues from the page returned by the
            // previous successful load.
            val cursor = if (append) nextCursor else 0L
            // Only UploadException is caught; any other failure propagates out of the coroutine.
            try {
                val result = withContext(Dispatchers.IO) {
                    FeedPageLoader.getFeedPage(cursor)
                }
                // The view may be gone by the time the IO call returns, so the result is dropped.
                val feedView = (view as? FeedView) ?: return@launchMain
                // An empty page only ends the load-more spinner for appends; a fresh load leaves
                // the current list untouched and nextCursor unchanged.
                if (!result.hasItems()) {
                    if (append) {
                        feedView.onFeedLoadMoreComplete(false)
                    }
                    return@launchMain
                }
                nextCursor = result.offset
                val list = result.items
                // Only a fresh page gets the banner ad inserted; appended pages go in as returned.
                val items = if (!append) insertBannerAd(list.toMutableList()) else list
                // A page with finished false tells the view that more pages can be loaded.
                feedView.onFeedLoadMoreComplete(!result.finished)
                feedView.showFeedList(items, true)
                // After a fresh list is shown, the flow ads restart, anchored at position 1, with
                // one ad requested.
                if (!append) {
                    bannerAd?.start()
                    bannerAd?.setAnchorPosition(1)
                    bannerAd?.loadAds(1)
                }
            } catch (e: UploadException) {
                // A fresh load that fails shows nothing; only appends report the error message.
                if (append) {
                    (view as? FeedView)?.onFeedLoadMoreComplete(message = e.messageText)
                }
            }
        }
    }

    /**
     * Any of host context, FeedView or its RecyclerView missing leaves bannerAd null, so every
     * later bannerAd?. call does nothing.
     */
    private fun initBannerAd() {
        val context  = view?.getHostContext() ?: return
        val feedView = (view as? FeedView) ?: return
        val target   = feedView.getRecyclerView() ?: return
        val placeKey = AdPlacementKeys.resultTopKey
        val flowKey  = AdPlacementKeys.resultFeedsKey

        val callback = object : NativeFlowAdManager.AdEventListener {
            // Each ad callback replaces the list item at the given index with a FeedBean built
            // with 768 carrying the ad; the two callbacks differ only in the last argument, 2 here
            // and 1 for the cached-flag variant.
            override fun onAdShown(index: Int, feedBean: NativeAdBean?) {
                (view as? FeedView)?.let { inner ->
                    inner.updateItem(FeedBean(768, feedBean), index, 2)
                }
            }

            override fun onEvent(resultCode: Int, bundle: Bundle?) {}

            override fun onAdShownWithFlag(index: Int, adBean: NativeAdBean?, isCache: Boolean) {
                (view as? FeedView)?.let { inner ->
                    inner.updateItem(FeedBean(768, adBean), index, 1)
                }
            }
        }
        // Placement key resultTopKey is paired with 60 and resultFeedsKey with 61; the log source
        // falls back to an empty string.
        bannerAd = NativeFlowAdManager(context,
            60, placeKey,
            61, flowKey,
            shareInfo?.source ?: "",
            callback, target as ViewGroup
        ).apply {
            // Auto-load is off so ads load only when loadFeed asks for them.
            setAutoLoad(false)
            setAllowCache(true)
        }
    }

    /**
     * When Ads.getInterface reports loaded, the list is returned unchanged. Otherwise the ad is
     * anchored at 0 and inserted at getAdPosition, using a placeholder when no ad is ready yet.
     * For an index of 3 the list needs at least 4 items, so an index equal to the size is skipped.
     */
    private fun insertBannerAd(vncList: MutableList<FeedBean>): List<FeedBean> {
        if (Ads.getInterface().isLoaded()) {
            return vncList
        }
        bannerAd?.start()
        bannerAd?.setAnchorPosition(0)
        bannerAd?.let {
            val index = it.getAdPosition()
            if (it.canShowAd() && vncList.size > index) {
                val ad = it.getCurrentAd() ?: PlaceholderAd(null)
                vncList.add(index, FeedBean(768, NativeAdBean(60, ad)))
            }
        }
        return vncList
    }

    /**
     * Shares the single file from getSavePath; exceptions are swallowed, so a failed share gives
     * no feedback.
     */
    private fun shareToApp(shareTarget: ShareAppInfo?, shareText: String?) {
        try {
            val context = view?.getHostContext() ?: return
            ShareHelper.shareToApp(context, shareTarget, shareText, null, listOf(getSavePath()), false)

        } catch (e: Exception) {
        }
    }

    /**
     * The peek height is the screen height minus the title bar, a 204dp header and a comment area.
     * That area is 20dp for NONE and two thirds of 109dp for every other layout.
     */
    private fun computePeekHeight(pageType: ItemType): Float {
        val context = view?.getHostContext() ?: return 0f
        val commentHeight = if (pageType == ItemType.NONE) {
            DisplayUtil.dp2px(context, 20f)
        } else {
            DisplayUtil.dp2px(context, 109f) / 3 * 2
        }
        val headerHeight = DisplayUtil.dp2px(context, 204f)
        return (context.resources.displayMetrics.heightPixels - context.resources.getDimensionPixelSize(com.ellevan.edit.R.dimen.title_bar_height) - headerHeight - commentHeight).toFloat()
    }

    /**
     * Handles only code 8, the material like result posted by doLike, whose first element is a
     * Long; the second element 1L means liked. The artifact result with code 7 is not handled
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventBusUtils.EventMessage<*>?) {
        if (event != null && event.getCode() == 8 && event.getData() is Array<*>) {
            val array = event.getData() as Array<*>
            if (array.isNotEmpty() && array[0] is Long) {
                val ids = array as Array<Long>
                findAdapter()?.updateLikeState(MaterialBean(ids[0]), ids[1] == 1L, true)
            }
        }
    }

    private fun findAdapter(): CompletePageAdapter? {
        return (view as? FeedView)?.getRecyclerView()?.adapter as? CompletePageAdapter
    }

    override fun likeMaterial(materialBean: MaterialBean, isLiked: Boolean) {
        doLike(MaterialRepository.default, materialBean, isLiked)
    }

    /**
     * Nothing happens unless the view is an Activity. Logged-out users get the request stored and
     * the login dialog opened with 9100. On success the new state is broadcast as event 7 for an
     * Artifact or 8 for a MaterialBean, but only while the activity is alive. On failure the
     * adapter is set to the opposite of the requested value, so a failed like shows unliked and a
     * failed unlike shows liked.
     */
    private fun <T : LikeableBean> doLike(presenter: UgcLikeCountLoader<T>, data: T, like: Boolean) {
        val context = view as? Activity
        context?.let { c ->
            if (!AccountHelper.isLoggedIn()) {
                pendingLike = LikeRequest(1, data, like)
                LoginDialogActivity.start(c, 9100, "like")
                return
            }
            val key = "${data.javaClass.simpleName}:${data.getId()}"
            if (likeStates.indexOfKey(key) >= 0) return
            likeStates[key] = like
            presenter.queryLikeCount(data, like, object : ApiCallback.Callback2<Boolean> {
                override fun onSuccess(result: Boolean) {
                    likeStates.remove(key)
                    if (!c.isFinishing && !c.isDestroyed) {
                        if (data is Artifact || data is MaterialBean) {
                            EventBusUtils.post(
                                EventBusUtils.EventMessage(
                                    if (data is Artifact) 7 else 8,
                                    arrayOf(data.getId(), if (result) 1L else 0L)
                                )
                            )
                        }
                    }
                }

                override fun onFailure(code: Int, message: String?) {
                    val state = likeStates[key]
                    likeStates.remove(key)
                    val activity = c as? Activity
                    if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                        findAdapter()?.updateLikeState(data as UgcItem, state != null && state.not(), false)
                    }

                }
            })
        }
    }

    /**
     * The feed type mirrors the hint logged by onPageShown, and the last field records whether the
     * image is watermark free.
     */
    override fun sendLogClick(category: String, type: String?) {
        val feedType = when (getPageType()) {
            ItemType.FEED -> "feed"
            ItemType.AD -> "banner"
            else -> null
        }

        StatisticsLogger.logEventWithValue(
            "saved_page", shareInfo?.source, shareInfo?.position, category, type, shareInfo?.category,
            feedType, mission?.getMissionId()?.toString() ?: "null",
            if (isWatermarkFree()) "free" else "watermark"
        )
    }
}
