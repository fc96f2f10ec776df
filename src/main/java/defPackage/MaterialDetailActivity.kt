/*
 * Shows one material's detail page: a header card, a list of related materials with native ads
 * mixed in, and rewarded-ad unlocks for paid items. onCreate binds views, attaches the two
 * presenters, builds the ad manager, reads the intent and wires the adapter. The presenters then
 * call back through the MaterialUgcView methods to fill the header and related list, or to switch
 * the exception layout's state. Card impressions are logged when scrolling comes to rest. EventBus
 * messages and a login result update user info, like state and deletions, or reload the page.
 */
package defPackage

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.common.layoutmanager.ScrollLinerLayoutManager
import com.belsaren.quanodor.free.resource.database.lockResource
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.belsaren.quanodor.materialugc.bean.RelatedMaterial
import com.fennomex.camera.account.UserInfo
import com.fennomex.camera.account.hasRight
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.ad.NativeFlowAdManager
import com.fennomex.camera.lite.ad.RewardAdManager
import com.fennomex.camera.lite.ad.RewardAdManager2
import com.fennomex.camera.lite.materialugc.R
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quanodor.AccountUtils
import quanodor.AdError
import quanodor.AdPlacementKeys
import quanodor.DialogUtils
import quanodor.ItemSpacingDecoration
import quanodor.LoadingDialog
import quanodor.MaterialCardPresenter
import quanodor.MaterialDetailAdapter
import quanodor.MaterialDetailPresenter
import quanodor.NativeAdBean
import quanodor.PayAdvanceListener
import quanodor.Placeholder
import quanodor.SaveFlags
import quanodor.SquareEventLogger
import quanodor.StatisticsReporter
import quanodor.preloadRewardedAd
import java.util.HashSet

/**
 * Serves as the view for both presenters and as the pay-advance listener handed to the adapter, so
 * presenter and adapter callbacks all land here.
 */
class MaterialDetailActivity : BaseActivity(), EventBusUtils.Registrable, ItemStateListener, MaterialUgcView, PayAdvanceListener {

    // Login state at the time the detail list was loaded
    private var wasLoggedIn = false
    /**
     * Raw "form_source" extra. It is also the fallback for fromPosition and is sent with the feed
     * action logged in onStart.
     */
    private var formSource: String? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: MaterialDetailAdapter? = null
    override fun getLayoutId(): Int = R.layout.activity_material_detail

    /**
     * Set from the "extra_material_id" extra and overwritten by the parcelled bean's id when a
     * bean is present. An empty value or "-1" puts the page into the error state.
     */
    private var materialId: String = ""
    /**
     * Bean passed in the intent, if any. When present, the header is shown at once instead of
     * waiting for loadMaterialDetail.
     */
    private var material: MaterialBean? = null
    private var detailPresenter: MaterialDetailPresenter? = null
    private var exceptionLayout: ExceptionLayout? = null
    private var deleteLoadingDialog: LoadingDialog? = null
    private var presenter: MaterialCardPresenter? = null
    private var layoutManager: ScrollLinerLayoutManager? = null
    private var progressBar: LoadingProgressView? = null
    /**
     * Id of the resource being unlocked by the current rewarded ad. It is reported with every
     * click_ad_pre result, including the cancel sent from onBackPressed.
     */
    private var rewardMaterialId: String? = null

    /**
     * Filled after each card impression is logged. scheduleRefreshItems checks it before logging a
     * card.
     */
    private val loggedMaterialIds: HashSet<Long> = HashSet()
    private var adManager: NativeFlowAdManager? = null
    private var fromPosition: String? = null
    /**
     * Stored by onPayAdvance and reset shortly after a reward succeeds.
     */
    private var bottomView: BottomView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (MaterialDetailNavigator.isDebug) Log.i(MaterialDetailNavigator.getTag(), "onCreate: ---")
        initViews()
        EventBusUtils.register(this)

        detailPresenter = MaterialDetailPresenter()
        presenter = MaterialCardPresenter(this, "material_detail")
        attachPresenter(presenter!!)
        attachPresenter(detailPresenter!!)

        // Order matters. initAd runs first so the adapter gets a non-null ad manager. handleIntent
        // fills materialId and material before initAdapter uses them for the parent id and the
        // loads.
        initAd()
        initListeners()
        handleIntent()
        initAdapter()
        // A rewarded ad is preloaded only when SaveFlags reports a saved flag and hasRight returns
        // false.
        if (SaveFlags.isSavedFlag() && !hasRight()) {
            preloadRewardedAd()
        }
    }

    private fun initAdapter() {
        // The guard means the adapter and spacing decoration are built once. A second call would
        // only repeat the loads below.
        if (adapter == null) {
            adapter = MaterialDetailAdapter(this).apply {
                setCardProxy(presenter)
                setArtifactListener(detailPresenter)
                setPageName("material_detail")
                setParentId(materialId)
                setNativeAdManager(adManager)
                setPayAdvanceClickListener(this@MaterialDetailActivity)
            }

            recyclerView?.adapter = adapter
            recyclerView?.addItemDecoration(ItemSpacingDecoration(this))
        }
        val m = material
        // Without a bean, the header comes from loadMaterialDetail. With one, the header is set
        // now and impressions are checked via post, after the next layout pass.
        if (m == null) {
            detailPresenter?.loadMaterialDetail(materialId)
        } else {
            adapter?.setHeaderMaterial(m)
            recyclerView?.post { scheduleRefreshItems() }
        }

        // The related list loads in both cases; recommendId is null when no bean was passed.
        detailPresenter?.loadMaterialList(materialId, material?.recommendId)
        // Captured at load time so onActivityResult can tell whether the login state changed since
        // then.
        wasLoggedIn = AccountUtils.isLoggedIn(applicationContext)
    }

    override fun onResume() {
        super.onResume()
        // Paired with markPendingShow in onPause.
        adManager?.checkAndRefill()
    }

    override fun onPause() {
        super.onPause()
        adManager?.markPendingShow()
    }

    override fun showPlaceholders() {
        val placeholders = ArrayList<Placeholder>(2).apply {
            repeat(2) { add(Placeholder()) }
        }
        // Scrolling stays locked while the two placeholder rows stand in; onMaterialUpdated
        // unlocks it.
        layoutManager?.setVerticalScrollEnabled(false)
        adapter?.setItems(placeholders)
    }

    private fun clearAdapterData() {
        adapter?.setItems(null)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so coming back from another screen logs the feed action again.
        SquareEventLogger.logFeedAction("material_detail",
            formSource, fromPosition, materialId, null)
    }

    private fun initViews() {
        recyclerView = findViewById(R.id.recyclerView)
        exceptionLayout = findViewById(R.id.exception_layout)
        progressBar = findViewById(R.id.circle_progress_bar)
        layoutManager = ScrollLinerLayoutManager(this)
        layoutManager?.orientation = RecyclerView.VERTICAL
        recyclerView?.layoutManager = layoutManager
    }

    private fun initListeners() {
        exceptionLayout?.setReloadOnclickListener(object : ExceptionLayout.ReloadOnclickListener {
            // Reload retries only the header detail, not the related list.
            override fun onReloadOnclick() {
                detailPresenter?.loadMaterialDetail(materialId)
            }
        })

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Impressions are checked only once scrolling has stopped, not on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleRefreshItems()
                }
            }
        })
    }

    private fun handleIntent() {
        val intent = intent
        if (intent == null) {
            // With no intent, materialId stays empty and the page shows the error state.
            exceptionLayout?.setLayoutState(ExceptionLayout.LayoutState.ERROR)
            return
        }

        formSource = intent.getStringExtra("form_source")
        fromPosition = intent.getStringExtra("from_position")
        // When "from_position" is missing, formSource is used, e.g. form_source "home" with no
        // position gives fromPosition "home".
        if (fromPosition == null) fromPosition = formSource
        if (MaterialDetailNavigator.isDebug) Log.i(MaterialDetailNavigator.getTag(), "handleIntent: fromSource: $formSource")

        materialId = intent.getStringExtra("extra_material_id") ?: ""
        if (MaterialDetailNavigator.isDebug) Log.i(MaterialDetailNavigator.getTag(), "handleIntent: materialId: $materialId")

        material = intent.getParcelableExtra("extra_material_bean")
        // A parcelled bean wins over the string extra, e.g. extra "12" with a bean whose
        // materialId is 34 gives "34".
        material?.let {
            materialId = it.materialId.toString()
        }
        // Only the error state is set here. onCreate still continues into initAdapter, which
        // starts loads with this id.
        if (TextUtils.isEmpty(materialId) || TextUtils.equals(materialId, "-1")) {
            exceptionLayout?.setLayoutState(ExceptionLayout.LayoutState.ERROR)
        }
    }

    // Logs a card impression for each visible material that has not been reported yet
    private fun scheduleRefreshItems() {
        // With a null layout manager both positions are 0, which passes the checks only if the
        // adapter holds at least one item.
        val firstItem = layoutManager?.findFirstVisibleItemPosition() ?: 0
        val lastItem = layoutManager?.findLastVisibleItemPosition() ?: 0

        // Rejects -1 from an empty layout and ranges past the adapter's current size, e.g. last
        // position 5 when itemCount is 4.
        if (firstItem < 0 || firstItem > lastItem) return
        if (lastItem >= (adapter?.itemCount ?: 0)) return

        for (i in firstItem..lastItem) {
            val item = adapter?.getItem(i)
            if (item is MaterialBean) {
                if (!loggedMaterialIds.contains(item.getTimestamp())) {
                    // Only cards whose tag is an Int are logged. Tag 0 maps to flow_card, 2 to
                    // related_background and any other Int to unknown.
                    if (item.tag is Int) {
                        val from = when (item.tag) {
                            0 -> "flow_card"
                            2 -> "related_background"
                            else -> "unknown"
                        }

                        loggedMaterialIds.add(item.materialId)
                        val session = item.sessionId.toString()
                        val id = item.materialId.toString()
                        // classifyOne is converted to Int before StatisticsReporter maps it to a
                        // source name.
                        val source = StatisticsReporter.toSourceName(item.classifyOne.toInt())
                        // The adapter position i is sent as the card position, and this page's
                        // materialId is the last argument.
                        SquareEventLogger.logFeedCard(from,
                            session,
                            id,
                            "material",
                            source,
                            i.toString(),
                            item.strategy,
                            "material_detail",
                            item.recommendId ?: "",
                            materialId)
                    }
                } else {
                    if (MaterialDetailNavigator.isDebug) Log.d(MaterialDetailNavigator.getTag(), "has log this id:" + item.getTimestamp())
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (MaterialDetailNavigator.isDebug) Log.i(MaterialDetailNavigator.getTag(), "onActivityResult() called with: requestCode = [$requestCode], resultCode = [$resultCode], data = [$data]")
        // Request 20001 is handled as the login flow, and result 1001 means logged in. The result
        // is compared with wasLoggedIn, e.g. wasLoggedIn false with result 1001 gives changed
        // true.
        if (20001 == requestCode) {
            val login = 1001 == resultCode
            onLoginStateChanged(wasLoggedIn != login, login)
        }
    }

    private fun onLoginStateChanged(loginChanged: Boolean, isLogin: Boolean) {
        if (MaterialDetailNavigator.isDebug) Log.i(MaterialDetailNavigator.getTag(), "onLoginStateChanged() called with: isChanged = [$loginChanged], isLogin = [$isLogin]")
        // Any pending like resumes whether or not the login state changed.
        presenter?.resumePendingLike(isLogin)
        if (loginChanged) {
            // Both the header and the related list reload, the list with a null recommendId.
            detailPresenter?.loadMaterialDetail(materialId)
            detailPresenter?.loadMaterialList(materialId, null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventBusUtils.EventMessage<*>?) {
        // Code 12 carries a UserInfo, 8 a like change and 9 a deleted material id. Other codes,
        // and payloads of the wrong type, are ignored.
        when (event?.code) {
            12 -> {
                val data = event.data
                if (data is UserInfo) {
                    adapter?.updateUserInfo(data)
                }
            }
            8 -> {
                if (MaterialDetailNavigator.isDebug) Log.i(MaterialDetailNavigator.getTag(), "onEventMainThread() moment liked")
                val array = event.data
                // Expects at least two elements, read as Longs. A non-Long id becomes 0, and any
                // flag other than 1L counts as not liked.
                if (array is Array<*> && array.size >= 2) {
                    val materialId: Long = array[0] as? Long ?: 0L
                    val isLiked = (array[1] as? Long) == 1L
                    adapter?.updateLikeState(materialId, isLiked, true)
                }
            }
            9 -> {
                val materialId = event.data
                if (materialId is Long) {
                    adapter?.let {
                        if (it.removeMaterial(materialId)) {
                            // The empty state is shown only when a removal actually happened and
                            // left no items.
                            if (it.itemCount == 0) {
                                exceptionLayout?.setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onMaterialUpdated(material: MaterialBean) {
        // Unlocks the scrolling that showPlaceholders disabled.
        layoutManager?.setVerticalScrollEnabled(true)
        adapter?.setHeaderMaterial(material)
        recyclerView?.post { scheduleRefreshItems() }
    }

    override fun onRelatedMaterialLoaded(relatedMaterial: RelatedMaterial) {
        adapter?.setRelatedMaterial(relatedMaterial)
        // Impressions are scheduled only when the adapter has items to check.
        if ((adapter?.itemCount ?: 0) > 0) recyclerView?.post { scheduleRefreshItems() }
    }

    override fun showNoNet() {
        // Items are cleared before the exception layout switches state.
        clearAdapterData()
        exceptionLayout?.setLayoutState(ExceptionLayout.LayoutState.NO_NET)
    }

    override fun showError() {
        clearAdapterData()
        exceptionLayout?.setLayoutState(ExceptionLayout.LayoutState.ERROR)
    }

    override fun showData() {
        exceptionLayout?.setLayoutState(ExceptionLayout.LayoutState.DATA)
    }

    override fun showLoading() {
        exceptionLayout?.setLayoutState(ExceptionLayout.LayoutState.LOADING)
    }

    override fun showDeleteLoading() {
        // The dialog is created lazily and cached. The early return keeps repeated calls from
        // showing it twice.
        val dialog = deleteLoadingDialog ?: LoadingDialog(this).also { this.deleteLoadingDialog = it }
        if (dialog.isShowing) return

        dialog.setMessage(resources.getString(R.string.deleting))
        DialogUtils.showDialog(dialog)
        if (MaterialDetailNavigator.isDebug) Log.i(MaterialDetailNavigator.getTag(), "deleteLoading: ")
    }

    override fun hideDeleteLoading() {
        val dialog = deleteLoadingDialog ?: return
        if (!dialog.isShowing) return

        DialogUtils.dismissDialog(dialog)
        // Dropped after dismissal, so the next showDeleteLoading builds a fresh dialog. If it was
        // not showing, the early return keeps it.
        deleteLoadingDialog = null
        if (MaterialDetailNavigator.isDebug) Log.i(MaterialDetailNavigator.getTag(), "stopDeleteLoading: ")
    }

    override fun updateLikeState(mediaId: Long, liked: Boolean, isFromOuter: Boolean) {
        adapter?.updateLikeState(mediaId, liked, isFromOuter)
    }

    private fun initAd() {
        // 41 and 42 are passed alongside the top and feed placement keys. The listener below
        // pushes loaded ads into the adapter.
        adManager = NativeFlowAdManager(this,
            41,
            AdPlacementKeys.detailsFeedsTopKey,
            42,
            AdPlacementKeys.detailsFeedsKey,
            formSource,
            object : NativeFlowAdManager.AdEventListener {
                // A newly shown ad is inserted at the given position; null ads are ignored.
                override fun onAdShownWithFlag(position: Int, nativeAd: NativeAdBean?, fromCache: Boolean) {
                    if (nativeAd != null) {
                        adapter?.insertNativeAd(position, nativeAd, fromCache)
                    }
                }

                // Here the ad replaces the row already at that position instead of inserting a new
                // one.
                override fun onAdShown(position: Int, nativeAd: NativeAdBean?) {
                    if (nativeAd != null) {
                        adapter?.replaceNativeAd(position, nativeAd)
                    }
                }

                override fun onEvent(event: Int, extra: Bundle?) {
                }
            },
            recyclerView)
    }

    override fun onBackPressed() {
        // While a rewarded ad is loading, back cancels it: both reward managers are released and
        // "cancel" is logged, and the page stays open.
        if (progressBar?.isLoading() == true) {
            progressBar?.hideLoading()
            RewardAdManager.getInstance().release()
            RewardAdManager2.getInstance(this).onBackPressed("QUANODOR2_CutPayTemplate_Reward_VC46")
            StatisticsEvents.trackCategorizedResult("click_ad_pre",
                page = "bg_feed",
                id = rewardMaterialId,
                resultCode = "cancel")
        } else {
            super.onBackPressed()
        }
    }

    private fun unlockRewardAd(rewardId: String?) {
        // A null id does nothing, so the spinner never shows.
        if (rewardId == null) return

        rewardMaterialId = rewardId
        progressBar?.showLoading()
        // The callback is installed by init before loadAd starts. Every outcome hides the spinner.
        RewardAdManager.getInstance().apply {
            init(this@MaterialDetailActivity, object : RewardAdManager.RewardAdCallback {
                override fun onAdShown() {
                    progressBar?.hideLoading()
                    StatisticsEvents.trackCategorizedResult("click_ad_pre",
                        page = "bg_feed",
                        id = rewardMaterialId,
                        resultCode = "impresstion")
                }

                override fun onRewarded() {
                    progressBar?.hideLoading()
                    ToastUtils2.showToast(this@MaterialDetailActivity, R.string.resource_unlock_succeed)
                    // Called with the id passed to this method, not with rewardMaterialId.
                    lockResource(rewardId)
                    // The reset runs 200 ms later through the progress bar. If progressBar is
                    // null, no reset happens.
                    progressBar?.postDelayed({ resetLoadingView() }, 200)
                    StatisticsEvents.trackCategorizedResult("click_ad_pre",
                        page = "bg_feed",
                        id = rewardMaterialId,
                        resultCode = "success")
                }

                override fun onAdFailed(error: AdError?) {
                    progressBar?.hideLoading()
                    ToastUtils2.showToast(this@MaterialDetailActivity, R.string.please_try_again_later)
                    StatisticsEvents.trackCategorizedResult("click_ad_pre",
                        page = "bg_feed",
                        id = rewardMaterialId,
                        resultCode = "fail")
                }
            })
            loadAd("QUANODOR2_CutPayTemplate_Reward_VC46")
        }
    }

    private fun resetLoadingView() {
        bottomView?.reset()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register in onCreate.
        EventBusUtils.unregister(this)
        adManager?.release()
        if (MaterialDetailNavigator.isDebug) Log.i(MaterialDetailNavigator.getTag(), "onDestroy: ---")
    }

    override fun onPayAdvance(sourceId: String?, bottomView: View?) {
        // The unlock starts before the view is stored; the view is read only later, in the reward
        // callback. A view that is not a BottomView leaves the previous one in place.
        unlockRewardAd(sourceId)
        if (bottomView is BottomView) {
            this.bottomView = bottomView
        }
    }
}
