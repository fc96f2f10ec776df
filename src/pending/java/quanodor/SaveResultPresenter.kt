package quanodor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.ViewGroup
import androidx.collection.ArrayMap
import com.belsaren.quanodor.free.helper.ShareStatHelper
import com.belsaren.quanodor.free.model.DownloadTask
import com.belsaren.quanodor.free.square.bean.Artifact
import com.belsaren.quanodor.free.square.bean.Mission
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.belsaren.quanodor.ugc.bean.LikeableBean
import com.belsaren.quanodor.ugc.bean.UgcItem
import com.fennomex.camera.account.AccountHelper
import com.fennomex.camera.account.VipHelper
import com.fennomex.camera.base.DisplayUtil
import com.fennomex.camera.lite.ad.AdPreloader
import com.fennomex.camera.lite.ad.Ads
import com.fennomex.camera.lite.ad.NativeFlowAdManager
import com.fennomex.camera.lite.ad.RewardAdManager
import com.fennomex.camera.lite.socialshare.ShareHelper
import com.fennomex.camera.lite.statistics.StatisticsLogger
import com.fennomex.camera.lite.utils.ClickUtil
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.FileUtil
import com.fennomex.camera.lite.utils.ResolveInfoListUtil
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * Presenter for the saved-result page. It registers itself on EventBus when constructed, and
 * cancel() is the only place that unregisters it.
 */
class SaveResultPresenter : BasePresenter2<BaseView>(), EventBusUtils.Registrable, LogSender,
    ShareAppPanel.ShareAppListener, ArtifactContract, MaterialOperation {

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
        ArtifactNavigator.open(context, artifactId, type, fromSource)
    }

    override fun openArtifact(context: Context, artifact: Artifact, entryFrom: String, fromSource: String) {
        ArtifactNavigator.open(context, artifact, entryFrom, fromSource)
    }

    override fun reportArtifact(context: Context?, id: Long, actionType: Int, fromSource: String?, entryResult: String?) {
        ArtifactReporter.report(context, id, actionType, fromSource, entryResult)
    }

    override fun isLoggedIn(context: Context?) = AccountHelper.isLogin()

    override fun onMaterialApply(context: Context, materialBean: MaterialBean) {
        if (materialBean.getCategory().getId() == 900000) {
            TemplateEditLauncher.open(context, materialBean, "flow_apply_btn")
        } else {
            MaterialEditLauncher.open(context, materialBean, "flow_apply_btn", "")
        }
    }

    private var shareInfo: DownloadTask? = null
    private var mission: Mission? = null
    private var hasWatermark = false
    private var watermarkRemoved = false
    private var originalPath: String? = null
    private var pathNoWatermark: String? = null
    private var savedPath: String? = null
    private var pendingLike: LikeRequest<LikeableBean, Boolean>? = null
    private var startTime = 0L
    private var lastLoadTime = 0L
    private var bannerAd: NativeFlowAdManager? = null
    private var peekHeight = 0f
    private var wallpaperHelper: WallpaperSetter? = WallpaperSetter()

    private val likeStates = ArrayMap<String, Boolean>()

    init {
        hasWatermark = UserInfoManager.getUserInfo()?.isVip ?: false
        EventBusUtils.register(this)
    }

    fun onPageShown() {
        val pageType = getPageType()
        var adHint: String? = null
        when (pageType) {
            ItemType.FEED -> {
                initBannerAd()
                loadResultAds()
                adHint = "feed"
            }
            ItemType.AD -> {
                AdPreloader.preload("QUANODOR2_Result_NativeBanner_50_VC92")
                AdPreloader.preload("QUANODOR2_ResultRemoveDialog_NativeBanner_50_VC88")
                adHint = "banner"
            }
            else -> {}
        }
        // A missing mission is logged as the string "null".
        StatisticsLogger.logPageEvent(
            "saved_page", shareInfo?.source, shareInfo?.position, mission?.getId()?.toString() ?: "null",
            shareInfo?.category, adType = adHint
        )
        peekHeight = computePeekHeight(pageType)
        (view as? FeedView)?.showItems(listOf(FeedBean(1792, null)), false)
    }

    fun setData(downloadTask: DownloadTask?, mission: Mission?) {
        shareInfo = downloadTask
        this.mission = mission
    }

    /**
     * Releases the banner ad and the wallpaper helper, and unregisters from EventBus. After this,
     * canSetWallpaper() returns false and wallpaper taps do nothing.
     */
    override fun cancel() {
        super.cancel()
        bannerAd?.destroy()
        wallpaperHelper?.release()
        wallpaperHelper = null
        EventBusUtils.unregister(this)
        ShareAppLoader.getInstance().release()
    }

    override fun onAppSelected(appData: ShareTarget?) {
        val context = this.view?.getContext() ?: return
        if (!ClickUtil.canClick()) {
            return
        }

        if (appData?.isWallpaper() == true) {
            sendLog("setbg")
            wallpaperHelper?.setWallpaper(context, getSavePath())
            return
        } else if (appData?.isPublish() == true) {
            (context as? Activity)?.let { activity ->
                sendLog("publish")
                // Publishing prefers the saved gallery copy and falls back to the no-watermark
                // file.
                val path = savedPath ?: pathNoWatermark
                val missionId = mission?.getId() ?: -1L
                PublishLauncher.start(
                    activity, 10001, path, missionId, null, 0, shareInfo?.source, null, null, "0"
                )
            }
            return
        }


        // 尝试转发
        var shareText = ""
        if (ShareTextProvider.shouldAppendShareText()) {
            // Instagram gets the default tag plus a space in front of the share tag and link.
            if (appData?.getPackageName() == "com.instagram.android") {
                shareText += context.getString(com.ptu.photoeditor.R.string.quanodor_def_tag) + " "
            }
            shareText += ShareTextProvider.getShareTag(context)
            shareText += ShareTextProvider.getShareLink()
        }
        shareToApp(appData, shareText)
        sendLog("share", appData?.getPackageName())
        shareInfo?.let {
            StatisticsLogger.logContentEvent(
                "content_saved", it.category,
                it.resourceId, it.resourceName, "saved_page", it.resourceType, it.topicId, action = "share",
                type = appData?.getPackageName()
            )
        }
        ShareStatHelper.record("done_page_share")
    }

    override fun onMoreClicked() {
        sendLog("share", "more")
        shareInfo?.let {
            StatisticsLogger.logContentEvent(
                "content_saved", it.category,
                it.resourceId, it.resourceName, "saved_page", it.resourceType, it.topicId, action = "share",
                type = "more"
            )
        }
        shareToApp(null, null)
    }

    /**
     * Only stores the two paths that getSavePath and saveImageToGallery read later.
     */
    fun sendLogClick(originalPath: String, pathNoWatermark: String) {
        this.originalPath = originalPath
        this.pathNoWatermark = pathNoWatermark
    }

    /**
     * Returns the gallery copy only after the watermark has been removed, otherwise the original
     * path. A missing path becomes an empty string, never null.
     */
    fun getSavePath() = if (watermarkRemoved) savedPath ?: ""
    else originalPath ?: ""

    /**
     * The configured style is used as an index into ItemType.values(), so it must lie in 0 until
     * values().size or this throws.
     */
    fun getPageType() = ItemType.values()[ResultPageConfig.getStyle()]

    /**
     * True when either flag is set. sendLog reports this as payType "free", otherwise "watermark".
     */
    fun isWatermarkFree() = hasWatermark || watermarkRemoved

    /**
     * VIP users get the clean copy saved at once. Others watch a reward ad when they tap the
     * button, or see the dialog when they tap the close icon.
     */
    fun onWatermarkAction(clickOnBtn: Boolean) {
        sendLog(if (clickOnBtn) "wm_btn" else "wm_x")

        if (VipHelper.isVip()) {
            watermarkRemoved = true
            saveImageToGallery()
        } else if (clickOnBtn) {
            showRewardAd()
        } else {
            (view as? FeedView)?.showWatermarkDialog()
            StatisticsLogger.logClick("wm_x", fromPage = "saved_page")
        }
    }

    /**
     * Loading is hidden on every callback. The watermark is marked removed and the image saved
     * only in onRewarded.
     */
    fun showRewardAd() {
        view?.showLoading()
        val context = view?.getContext() ?: return
        RewardAdManager.getInstance().init(context, object : RewardAdManager.RewardAdCallback {
            override fun onAdClosed() {
                view?.hideLoading()
            }

            override fun onRewarded() {
                view?.hideLoading()
                watermarkRemoved = true
                saveImageToGallery()
            }

            override fun onAdFailed(error: AdError?) {
                view?.hideLoading()

                view?.getContext()?.let {
                    (view as? FeedView)?.showToast(
                        it.getString(com.camera.menu.R.string.please_try_again_later), true
                    )
                }
            }
        })

        RewardAdManager.getInstance().show("QuanoDor2_ResSave_Rewarded")
    }

    fun onPayClick() {
        StatisticsLogger.logClickWithType("wm_x", subtype = "pay", fromPage = "saved_page")
        (view?.getContext() as? Activity)?.let {
            VipPayActivity.start(
                it, 1021, "saved_page", shareInfo?.category, "wm_x", fromSource = shareInfo?.position
            )
        }
    }

    /**
     * Copies the no-watermark file to a new gallery path. On success it records savedPath, asks
     * the media scanner to index the file and posts event 18 with (originalPath, new path). Failed
     * copies and thrown exceptions both reach the view as a false result.
     */
    private fun saveImageToGallery() {
        val context = view?.getContext() ?: return
        val original = pathNoWatermark ?: ""
        // "x.png" keeps ".png", while "x.webp" or "x.PNG" becomes ".jpg" because the check is
        // case-sensitive.
        val suffix = if (original.endsWith(".png")) ".png" else ".jpg"
        val path = FileUtil.createSavePath(context, suffix)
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
            (view as? FeedView)?.onSaveResult(success)
        } catch (e: Exception) {
            (view as? FeedView)?.onSaveResult(false)
        }
    }

    fun onResume() {
        // Duration is measured from the latest onResume using elapsedRealtime, which keeps
        // counting during device sleep.
        startTime = SystemClock.elapsedRealtime()
        bannerAd?.onResume()
    }

    fun onPause() {
        bannerAd?.onPause()
    }

    fun reportDuration() {
        StatisticsLogger.logPageEvent(
            "done_page_duration",
            duration = SystemClock.elapsedRealtime() - startTime
        )
    }

    fun getPeekHeight() = peekHeight
    fun reloadAds() = loadResultAds(true)

    fun getShareItems(): List<ShareTarget> {
        val shareList = ResolveInfoListUtil.getInstance()
        val appList = shareList.getShareApps()

        val shareItems = arrayListOf<ShareTarget>()
        // List order is wallpaper first, then the in-app post entry, then installed share apps.
        if (canSetWallpaper()) {
            val wallpaperApp = ShareTarget()
            val context = view?.getContext()
            wallpaperApp.setTitle(context?.getString(com.ptu.photoeditor.R.string.title_set_wallpaper))
            wallpaperApp.setIconRes(com.ptu.photoeditor.R.drawable.icon_set_wallpaper)
            wallpaperApp.setWallpaper(true)
            shareItems.add(wallpaperApp)
        }

        if (ShareTextProvider.isPostEnabled()) {
            val postarApp = ShareTarget().apply {
                setTitle(view?.getContext()?.getString(com.qq.e.R.string.app_name))
                setIconRes(com.ptu.photoeditor.R.drawable.icon_post_quanodor)
                setPublish(true)
            }
            shareItems.add(postarApp)
        }

        if (!appList.isNullOrEmpty()) {
            shareItems.addAll(appList)
        }
        return shareItems
    }

    fun canSetWallpaper(): Boolean = wallpaperHelper?.canSet(getSavePath()) ?: false

    // When isResumed is true the next page is loaded from the last cursor; otherwise the list starts over.
    private fun loadResultAds(isResumed: Boolean = false) {
        launchTask {
            // A fresh load starts from cursor 0. Paging continues from the cursor returned by the
            // previous successful load.
            val cursor = if (isResumed) lastLoadTime else 0L
            try {
                val result = withContext(kotlinx.coroutines.ba.c()) {
                    FeedPageLoader.load(cursor)
                }
                // The view may be gone or of another type by the time the result arrives.
                val feedView = (view as? FeedView) ?: return@launchTask
                // A failed result is reported to the view only when paging. A failed first load
                // shows nothing.
                if (!result.isSuccess()) {
                    if (isResumed) {
                        feedView.onLoadFinished(false)
                    }
                    return@launchTask
                }
                lastLoadTime = result.getNextCursor()
                val list = result.getList()
                // Only the first page gets a banner ad inserted.
                val items = if (!isResumed) insertBannerAd(list.toMutableList()) else list
                feedView.onLoadFinished(!result.isLastPage())
                feedView.showItems(items, true)
                // After the first page, the banner manager is reset and asked for one ad at
                // position 1. This is the only place ads are loaded, because auto-load is off.
                if (!isResumed) {
                    bannerAd?.reset()
                    bannerAd?.setPosition(1)
                    bannerAd?.loadAds(1)
                }
            } catch (e: ApiException) {
                if (isResumed) {
                    (view as? FeedView)?.onLoadFinished(errorMessage = e.getErrorMessage())
                }
            }
        }
    }

    private fun initBannerAd() {
        val context  = view?.getContext() ?: return
        val feedView = (view as? FeedView) ?: return
        val target   = feedView.getRecyclerView() ?: return
        val vncId2   = AdPlacementKeys.FEED_UNIT_ID_PRIMARY
        val vncId3   = AdPlacementKeys.FEED_UNIT_ID_BACKUP

        val callback = object : NativeFlowAdManager.AdEventListener {
            override fun onAdRefreshed(index: Int, feedBean: NativeAdBean?) {
                (view as? FeedView)?.let { inner ->
                    inner.notifyAdItem(FeedBean(768, feedBean), index, 2)
                }
            }

            override fun onAdEvent(resultCode: Int, bundle: Bundle?) {}

            override fun onAdLoaded(index: Int, vncBean: NativeAdBean?, isCache: Boolean) {
                (view as? FeedView)?.let { inner ->
                    inner.notifyAdItem(FeedBean(768, vncBean), index, 1)
                }
            }
        }
        bannerAd = NativeFlowAdManager(context,
            60, vncId2,
            61, vncId3,
            shareInfo?.source ?: "",
            callback, target as ViewGroup
        ).apply {
            // Auto-load is off so ads load only when loadResultAds asks for them.
            setAutoLoad(false)
            setReuseCache(true)
        }
    }

    /**
     * Inserts an ad only if ads are enabled, the manager has one and the insert index is below the
     * list size. For example, with index 3 a list of 3 items gets no ad, and a list of 4 gets it
     * before its last item.
     */
    private fun insertBannerAd(vncList: MutableList<FeedBean>): List<FeedBean> {
        if (Ads.getInterface().isAdDisabled()) {
            return vncList
        }
        bannerAd?.prepare()
        bannerAd?.setPosition(0)
        bannerAd?.let {
            val index = it.getInsertPosition()
            if (it.hasAd() && vncList.size > index) {
                // A placeholder stands in when the manager reports an ad but returns none.
                val ad = it.getNativeAd() ?: PlaceholderNativeFeedAd(null)
                vncList.add(index, FeedBean(768, NativeAdBean(60, ad)))
            }
        }
        return vncList
    }

    /**
     * Any exception from sharing is dropped, and the caller still logs the share.
     */
    private fun shareToApp(shareTarget: ShareTarget?, shareText: String?) {
        try {
            val context = view?.getContext() ?: return
            ShareHelper.share(context, shareTarget, shareText, null, listOf(getSavePath()), false)

        } catch (e: Exception) {
        }
    }

    /**
     * Peek height is the screen height minus the title bar, a 204dp header and the comment area.
     * At 3x density, 109dp is 327px and two thirds of that is 218px, and the header is 612px. So a
     * 2340px screen with a 168px title bar gives 2340 - 168 - 612 - 218 = 1342.
     */
    private fun computePeekHeight(pageType: ItemType): Float {
        val context = view?.getContext() ?: return 0f
        val commentHeight = if (pageType == ItemType.NONE) {
            DisplayUtil.dp2px(context, 20f)
        } else {
            DisplayUtil.dp2px(context, 109f) / 3 * 2
        }
        val headerHeight = DisplayUtil.dp2px(context, 204f)
        return (context.resources.displayMetrics.heightPixels - context.resources.getDimensionPixelSize(com.ellevan.edit.R.dimen.title_bar_height) - headerHeight - commentHeight).toFloat()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventBusUtils.EventMessage<*>?) {
        // Event 8 is posted by doLike for materials and carries [materialId, 1L if liked else 0L].
        if (event != null && event.getCode() == 8 && event.getData() is Array<*>) {
            val array = event.getData() as Array<*>
            if (array.isNotEmpty() && array[0] is Long) {
                val ids = array as Array<Long>
                findAdapter()?.updateLike(MaterialBean(ids[0]), ids[1] == 1L, true)
            }
        }
    }

    private fun findAdapter(): CompletePageAdapter? {
        return (view as? FeedView)?.getRecyclerView()?.adapter as? CompletePageAdapter
    }

    override fun likeMaterial(materialBean: MaterialBean, isLiked: Boolean) {
        doLike(MaterialLikeRepository.get(), materialBean, isLiked)
    }

    /**
     * Needs the view to be an Activity, otherwise nothing happens. Logged-out users have the
     * request kept in pendingLike and are sent to login.
     */
    private fun <T : LikeableBean> doLike(presenter: UgcLikeCountLoader<T>, data: T, like: Boolean) {
        val context = view as? Activity
        context?.let { c ->
            if (!AccountHelper.isLogin()) {
                pendingLike = LikeRequest(1, data, like)
                LoginDialogActivity.start(c, 9100, "like")
                return
            }
            // The key combines class name and id so an Artifact and a MaterialBean with the same
            // id do not collide.
            val key = "${data.javaClass.simpleName}:${data.getId()}"
            // While a like for the same item is in flight, further taps are ignored until success
            // or failure removes the key.
            if (likeStates.indexOfKey(key) >= 0) return
            likeStates[key] = like
            presenter.like(data, like, object : ApiCallback.Callback2<Boolean> {
                override fun onSuccess(result: Boolean) {
                    likeStates.remove(key)
                    // The change is broadcast only while the activity is still alive. Artifacts
                    // post event 7 and materials event 8.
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
                        // Reverts the adapter to the opposite of the requested state. A failed
                        // like shows unliked and a failed unlike shows liked, and a missing entry
                        // shows unliked.
                        findAdapter()?.updateLike(data as UgcItem, state != null && state.not(), false)
                    }

                }
            })
        }
    }

    override fun sendLog(category: String, type: String?) {
        val feedType = when (getPageType()) {
            ItemType.FEED -> "feed"
            ItemType.AD -> "banner"
            else -> null
        }

        StatisticsLogger.logAction(
            "saved_page", shareInfo?.source, category, shareInfo?.position, mission?.getId()?.toString() ?: "null",
            adType = feedType, class_ = shareInfo?.category,
            payType = if (isWatermarkFree()) "free" else "watermark", action = type
        )
    }
}
