/*
 * Base home screen that runs startup work, intent and deep-link parsing, ad preloading, promotions
 * and exit handling, leaving views, data and extra messages to subclasses. onCreate clears caches
 * before super.onCreate, then calls the subclass's initViews and, through initPromotions,
 * initData. Heavier SDK setup is posted on the shared handler after CameraApp.FIRST_START_DELAY.
 * The handler is also the hub for delayed dialogs: each message goes to handleCustomMessage first,
 * and only unclaimed codes reach the base switch. onNewIntent re-parses the intent so formSource,
 * deepLinkUrl and searchUrl follow the newest intent.
 */
package com.belsaren.quanodor.free.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import bolts.Continuation
import bolts.Task
import com.fennomex.camera.lite.business.ContentHolder
import com.camera.lite.business.filter.FilterManager
import com.camera.lite.business.promotion.PromotionManager
import com.nox.NoxSdk
import com.ptu.photoeditor.R
import com.belsaren.quanodor.free.CameraApp
import com.belsaren.quanodor.free.helper.TemplateTrackHelper
import com.belsaren.quanodor.free.widget.GuideAnimationLoader
import com.fennomex.camera.account.checkRight
import com.fennomex.camera.account.syncRights
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.ad.AdCacheManager
import com.fennomex.camera.lite.ad.StarkPositionIdProp
import com.fennomex.camera.lite.home.template.model.TemplateCacheManager
import com.fennomex.camera.lite.puzzle.ContextLauncher
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.store.mode.StoreRouteParser
import com.fennomex.camera.lite.utils.AppContextTask
import com.fennomex.camera.lite.utils.getAppCacheSizeMb
import com.fennomex.camera.lite.utils.getTotalCacheSizeMb
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.GamelyPlayHelper
import com.fennomex.camera.lite.utils.GamelyPlayType
import com.fennomex.camera.lite.utils.GiftPackHelper
import com.fennomex.camera.lite.utils.GiftPackHelper.GiftPackMode
import com.fennomex.camera.lite.utils.SettingsManager
import defPackage.DeepLinkRouterActivity
import defPackage.EditActivity
import defPackage.GiftPackDialog
import defPackage.PromotionDialog
import defPackage.RecommendDialogFragment
import defPackage.RecommendGuideDialog
import defPackage.openUri
import java.util.concurrent.Callable
import kotlin.math.abs
import org.adoto.xrg.XrgManager
import org.odin.Rox
import quanodor.ABTestManagerProp
import quanodor.ActivityCleaner
import quanodor.AdCache
import quanodor.CacheStatsPrefs
import quanodor.CutoutLauncher
import quanodor.HomeLauncher
import quanodor.InterstitialAdManager
import quanodor.PickAdConfig
import quanodor.PromotionProvider
import quanodor.RemoteConfig
import quanodor.SaveFlags
import quanodor.ScreenshotNotifier
import quanodor.ServerUrlConfig
import quanodor.SquareConfig
import quanodor.StringUtils2
import quanodor.TabController
import quanodor.UpdateConfig
import quanodor.clearCache
import quanodor.preloadRewardedAd

/**
 * Subclasses implement the three abstract hooks. initViews runs inside onCreate before the intent
 * is parsed, so formSource and searchUrl are still null when it runs.
 */
abstract class HomeActivity : BaseActivity() {

    /**
     * Set in onStart and read in onStop, so each reported dwell covers one start-to-stop visit.
     */
    private var pageStartTime: Long = 0
    /**
     * Starts at 0, so the first back press always gives a gap above 2000 ms and only shows the
     * toast.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Filled only when StoreRouteParser accepts the URI. It is opened from onNewIntent but not
     * from onCreate.
     */
    private var deepLinkUrl: String? = null
    /**
     * Filled only for a /search path that the store parser rejected, and cleared on every parse.
     */
    protected var searchUrl: String? = null
    /**
     * Defaults to "startup" when the extra is absent; onRestart overwrites it with "back_to_home".
     */
    protected var formSource: String? = null
        private set

    private var giftDialog: GiftPackDialog? = null
    protected var giftSource: String? = null
    protected var tabFragment: TabController? = null
    /**
     * Read once when the activity is constructed, so later changes to GiftPackHelper.mode don't
     * reach this instance.
     */
    protected val launchMode: GiftPackMode = GiftPackHelper.mode
    /**
     * Stays -1 when the extra is absent.
     */
    private var extraTabType = -1
    /**
     * Created lazily by getCachedView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Nulling the saved support-fragment state before super.onCreate keeps previously saved
        // fragments from being restored.
        savedInstanceState?.putParcelable("android:support:fragments", null)
        // Runs before super.onCreate so the caches are cleared and updates disabled before the
        // base activity initialises.
        initLibraries()
        super.onCreate(savedInstanceState)

        initViews()
        scheduleDelayedInit()
        checkGotoCamera()
        loadHomeNativeAd()
        initPromotions()
        // Must precede parseDeepLink, because the store parser is given formSource.
        parseFormSource()
        parseDeepLink()
        val context = this
        GuideAnimationLoader.prepareGuides(context)
        syncRights()
        SettingsManager.getInstance().setIsHomeActivity(true)
        FilterManager.refreshFilters()

        SaveFlags.saveFlag = RemoteConfig.getSavedFlag()
        SaveFlags.selectTemplateFlag = RemoteConfig.getSelectFlag()

        // Report the cache size at most once a day
        if (abs(System.currentTimeMillis() - CacheStatsPrefs.getLastReportTime(context)) < 1 * 24 * 60 * 60 * 1000) {
        } else {
            // The window is 86,400,000 ms. Because of abs(), a saved time in the future, for
            // example after the clock moved back, also suppresses the report until the gap exceeds
            // a day.
            StatisticsEvents.trackTouchPosition("cache_size", getAppCacheSizeMb(context), getTotalCacheSizeMb(context))
            // Saving only after reporting restarts the one-day window from now.
            CacheStatsPrefs.saveReportTime(context)
        }
        // 主页激励广告预加载
        val pickAdConfig = PickAdConfig.getInstance()
        if (pickAdConfig.isMainPagePreloadRewardAdEnabled) {
            preloadRewardedAd()
        }
        TemplateCacheManager.clearAllCategoryCacheTime()

        // Only onCreate routes the "action" extra, with source "push". Intents arriving through
        // onNewIntent don't have it handled.
        handleActionIntent(intent)
        TemplateTrackHelper.track("app_enter_main")
    }

    private fun handleActionIntent(intent: Intent?) {
        val action = intent?.getStringExtra("action")
        action?.let {
            DeepLinkRouterActivity.tryOpenDeepLink(this, it, -1, "push")
        }
    }

    override fun onStart() {
        super.onStart()

        // Posted on every onStart. onResume zeroes FIRST_START_DELAY, so after the first resume
        // these calls are posted with no delay.
        handler.postDelayed({
            XrgManager.start()
            NoxSdk.init()
            ScreenshotNotifier.getInstance().uploadGalleryStats()
        }, CameraApp.FIRST_START_DELAY)
        // Cached ads are released each time the home screen becomes visible again.
        AdCacheManager.getInstance(applicationContext).releaseAll()
        pageStartTime = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        ContentHolder.clear()
        if (CameraApp.FIRST_START_DELAY != 0L) {
            CameraApp.FIRST_START_DELAY = 0
        }
        InterstitialAdManager.getInstance().showPendingInterstitial(this)
    }

    override fun onStop() {
        super.onStop()

        // Measured from the latest onStart, e.g. start at 10,000 and stop at 25,000 reports 15,000
        // ms.
        val dwell = System.currentTimeMillis() - pageStartTime
        StatisticsEvents.trackStyledAction("home_page", formSource, duration = dwell)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityCleaner.release(this)
        // Drops pending delayed SDK setup and dialog messages so none of them run against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent is needed because parseFormSource and parseDeepLink read the activity's intent
        // property, not the parameter.
        setIntent(intent)
        parseFormSource()
        parseDeepLink()

        // The local copy allows a smart cast of the mutable property.
        val deepLinkUrl = deepLinkUrl
        if (deepLinkUrl != null) {
            openUri(this, "home_page", deepLinkUrl)
        }
    }

    /**
     * 是否跳过RestartLogic
     */
    open fun shouldSkipRestart(): Boolean {
        // Subclasses return true to skip the gift logic below. formSource is still set before the
        // check.
        return false
    }
    override fun onRestart() {
        super.onRestart()
        this.formSource = "back_to_home"

        if (shouldSkipRestart()) {
            return
        }

        // Schedules the gift dialog 500 ms later through message 1006, and only in MODE_BACK.
        if (GiftPackHelper.shouldShowGiftPack(this) && launchMode == GiftPackMode.MODE_BACK) {
            handler.sendEmptyMessageDelayed(1006, 500)
        }
    }
    override fun onBackPressed() {
        if (GamelyPlayHelper.isTypeEnabled(GamelyPlayType.TYPE_EXIT_APP)) {
            // Rapid repeated presses are ignored while the exit recommendation is in use.
            if (!ClickUtils.isValidClick()) {
                return
            }
            val recommendItem = GamelyPlayHelper.getRandomItem(this)
            if (recommendItem != null && !TextUtils.isEmpty(recommendItem.id)) {
                val dialogFragment = RecommendDialogFragment.newInstance(
                    recommendItem.id!!,
                    recommendItem.deepLink,
                    recommendItem.title,
                    recommendItem.imgUrl,
                    recommendItem.percent,
                    recommendItem.buttonContent
                )
                // Choosing the dialog's action leaves directly, bypassing the two-press check
                // below.
                dialogFragment.setClickListener {
                    super.onBackPressed()
                }
                dialogFragment.show(supportFragmentManager, "ExitAppDialogFragment")
                return
            }
        }
        val curTime = System.currentTimeMillis()
        // First press at t shows the toast. A second press at t+1500 exits; one at t+2500 shows
        // the toast again and restarts the window.
        if (curTime - lastBackPressTime > 2000) { //2s内再次选择back键才有效
            Toast.makeText(this, R.string.back_exit_toast, Toast.LENGTH_SHORT).show()
            lastBackPressTime = curTime
        } else {
            StatisticsEvents.trackPositionChange("back_system", "home_page")
            // Event code 3 is posted before the activity is finished.
            EventBusUtils.post(EventBusUtils.EventMessage<Any>(3))
            super.onBackPressed()
        }
    }

    private fun initLibraries() {
        SquareConfig.clearCache()
        clearCache()
        UpdateConfig.updateEnabled = false
    }

    private fun initPromotions() {
        // 前置预热
        PromotionManager.refreshIfNeeded(0, this)
        PromotionManager.refreshIfNeeded(3, this)
        PromotionManager.refreshIfNeeded(4, this)
        PromotionManager.refreshIfNeeded(5, this)
        // The five refresh requests are issued before initData, so the subclass's data setup
        // starts afterwards.
        PromotionManager.refreshIfNeeded(2, this)
        initData()
    }

    private fun parseFormSource() {
        formSource = intent.getStringExtra("form_source") ?: "startup"
    }

    private fun parseDeepLink() {
        // Resetting first stops values from a previous intent surviving when the new one has no
        // URI.
        deepLinkUrl = null
        searchUrl = null

        // With no data URI this returns early and extraTabType keeps its old value.
        val uri = intent?.data ?: return

        val isNewActionLink = StoreRouteParser().parse(this, uri, formSource)
        val isSearchUrl = uri.path?.let {
            StringUtils2.matchesPath(it, "/search", false)
        }
        // A URI the store parser accepts wins over the /search check.
        if (isNewActionLink) {
            deepLinkUrl = uri.toString()
        } else if (isSearchUrl == true) {
            searchUrl = uri.toString()
        }

        // The extra arrives as a string and is converted to an Int.
        extraTabType = intent.getStringExtra("extra_tab_type")?.toInt() ?: -1
    }

    private fun loadHomeNativeAd() {
        val starkProp = StarkPositionIdProp.getInstance(applicationContext)
        val positionHome = starkProp.getPositionId("QUANODOR2_Group_HomePage_Native_001")
        AdCache.preload(positionHome, "")
    }

    private fun checkGotoCamera() {
        if (intent.getBooleanExtra("gotoCamera", false)) {
            EditActivity.start(this, "home_page", false, false)
        }
    }

    private fun scheduleDelayedInit() {
        handler.postDelayed({
            Rox.init(application, ServerUrlConfig::class.java)
            ABTestManagerProp.getInstance(this).load()
        }, CameraApp.FIRST_START_DELAY)
    }

    abstract fun handleCustomMessage(message: Message): Boolean
    abstract fun initViews()
    abstract fun initData()

    fun showGiftDialog(from: String? = null) {
        // A dialog that is already showing is never stacked with a second one.
        if (giftDialog?.getDialog()?.isShowing == true) {
            return
        }

        // Cancels any queued auto-show so it can't fire after this explicit show.
        handler.removeMessages(1006)
        giftDialog = GiftPackDialog.createInstance()
        GiftPackHelper.markGiftOpened(this)
        // An explicit from wins; otherwise a non-empty giftSource gives "gift_notification", else
        // "gift_autoshow".
        giftDialog?.setSource(from ?: if (!TextUtils.isEmpty(giftSource)) {
            "gift_notification"
        } else {
            "gift_autoshow"
        })
        giftDialog?.show(supportFragmentManager, "GiftPackDialogFragment")
    }

    protected fun openCollage() {
        val context = this
        ContextLauncher.launch(context, formSource)
        InterstitialAdManager.getInstance().preloadInterstitial(context, 52)
        TemplateTrackHelper.track("plus_click_collage")
    }

    protected fun openEdit() {
        val bundle = Bundle()
        bundle.putBoolean("isFromHomeEdit", true)
        bundle.putBoolean("EnableCameraIcon", true)
        bundle.putBoolean("EnableLongPress", true)
        bundle.putString("form_source", "edit_page")
        bundle.putInt("EDIT_MODE", 1)
        val context = this
        HomeLauncher.launch(context, bundle)
        overridePendingTransition(com.ellevan.edit.R.anim.activity_back_in, com.ellevan.edit.R.anim.activity_back_out)
        InterstitialAdManager.getInstance().preloadInterstitial(context, 54)
        TemplateTrackHelper.track("plus_click_edit")
    }

    protected fun openCutout() {
        CutoutLauncher.launchForResult(this, 105, "cutout")
        TemplateTrackHelper.track("plus_click_cutout")
    }

    /**
     * Each lookup is cached, so findViewById runs once per id unless it returned null, in which
     * case it is retried on the next call.
     */
    fun getCachedView(resId:Int): View? {
        viewCache?.let {
            var view = it[resId]
            if (view == null) {
                view = findViewById(resId)
                it[resId] = view
            }
            return view
        }
        // On the first call the map is created and the recursive call takes the branch above
        // exactly once.
        viewCache = HashMap()
        return getCachedView(resId)
    }

    /**
     * Every path returns true, so each message counts as handled. Messages arriving while
     * finishing or destroyed are dropped.
     */
    protected val handler = Handler(Handler.Callback { msg ->
        if (isFinishing || isDestroyed) return@Callback true
        // A subclass that returns true keeps the base cases below from running for that message.
        if (handleCustomMessage(msg)) {
            return@Callback true
        }
        // 1001: app context task, 1004: promotion, 1006: gift dialog,
        // 1008: bottom tab, 1009: recommend dialog
        when (msg.what) {
            1001 -> {
                AppContextTask(CameraApp.getContext()).execute()
            }
            1006 -> {
                showGiftDialog()
            }
            1004 -> {
                val promotion = PromotionProvider()
                // canShow runs on a background thread. Its result is consumed on the UI thread,
                // where showing a dialog is allowed.
                Task.callInBackground(object : Callable<Boolean> {
                    override fun call(): Boolean {
                        return PromotionDialog.canShow(this@HomeActivity, promotion)
                    }
                })
                    .onSuccess(object : Continuation<Boolean, Unit> {
                        override fun then(task: Task<Boolean>?) {
                            task?.let {
                                val result = it.result
                                if (result) {
                                    PromotionDialog.showPromotion(this@HomeActivity, promotion)
                                } else {
                                    // When no promotion is shown, rights are checked and update
                                    // configuration is enabled, undoing initLibraries' false.
                                    checkRight()
                                    // 若本次无推广，尝试初始化更新配置
                                    UpdateConfig.updateEnabled = true
                                }
                            }
                        }
                    }, Task.UI_THREAD_EXECUTOR)
            }
            1008 -> {
                tabFragment?.show(this)
            }
            1009 -> {
                val recommendItem = GamelyPlayHelper.getFirstUnshownItem(this)
                recommendItem?.let{
                    // An item without an id is skipped, with no dialog shown.
                    if (recommendItem.id == null) {
                        return@Callback true
                    }
                    val recommendDialog = RecommendGuideDialog.newInstance(
                        recommendItem.id!!,
                        recommendItem.deepLink,
                        recommendItem.title,
                        recommendItem.imgUrl,
                        recommendItem.percent,
                        recommendItem.buttonContent
                    )
                    recommendDialog.show(supportFragmentManager, "GameFirstPageRecommend")
                }
            }
        }
        return@Callback true
    })
}
