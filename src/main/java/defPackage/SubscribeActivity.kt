/*
 * Shows the premium subscription page, lists SKU prices from the billing service and sends
 * purchase and restore outcomes to statistics and to the caller. setupViews builds the views,
 * creates the BillingService and registers its result listener, then starts loadSkuDetails.
 * loadSkuDetails sorts the returned SKUs on a background thread and fills priceAdapter on the UI
 * thread. Buy and Restore taps go through billingClient, and every result from its listener lands
 * in handlePurchaseResult. An acknowledged purchase sets RESULT_OK and finishes the page, and
 * onDestroy releases billingClient, so later `?.` calls on it do nothing.
 */
package defPackage

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import bolts.Task
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.bb.inapp.billing.api.BillingService
import com.bb.inapp.billing.api.warp.SkuDetailsListener
import com.fennomex.camera.account.R
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.common.Common
import com.fennomex.camera.lite.AppHelper
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.ToastUtils2
import kotlinx.android.synthetic.main.activity_subscribe.*
import quanodor.PickAdConfig
import quanodor.preloadRewardedAd
import quanodor.StatsHolder
import quanodor.AdFreeChecker
import quanodor.SubscribeSkuHelper
import quanodor.SubscribePicAdapter
import quanodor.SkuPriceAdapter
import quanodor.ErrorInfo
import quanodor.EventLogger
import quanodor.PurchaseSource

class SubscribeActivity :BaseActivity(), View.OnClickListener {

    /**
     * Lazily read extras. Their keys must match the ones written in launch and launchActivity, and
     * each is null when that extra is missing.
     */
    private val fromSource by lazy { intent?.getStringExtra("form_source") }
    private val templateId by lazy { intent?.getStringExtra("extra_id") }
    private val guideShowName by lazy { intent?.getStringExtra("extra_guide_show_name") }
    private val clickName by lazy { intent?.getStringExtra("extra_click_name") }
    /**
     * Assigned in setupViews from "extra_type". onCreate reads it only after setupViews has run.
     */
    private var sourceType: String? = null
    private var billingClient: BillingService? = null
    /**
     * Id of the last SKU passed to purchase. It stays null until the first Buy tap and is sent as
     * packageName in statistics.
     */
    private var sku: String? = null
    /**
     * True after a Restore tap and false after a Buy tap. handlePurchaseResult uses it to choose
     * between the "resent"/"restore" labels and the "pay"/"subscription" labels.
     */
    private var isRestoring = false

    /**
     * Six fixed feature slides, each pairing a drawable with its caption. The count strings fill
     * the placeholders of the caption strings, and the click callback is empty.
     */
    private val picAdapter by lazy {
        SubscribePicAdapter(this, listOf(
                ErrorInfo(R.drawable.subscribe_pic01, getString(R.string.subscribe_templates, getString(R.string.templates_count))),
                ErrorInfo(R.drawable.subscribe_pic02, getString(R.string.subscribe_filters, getString(R.string.filters_count))),
                ErrorInfo(R.drawable.subscribe_pic03, getString(R.string.subscribe_backgrounds, getString(R.string.backgrounds_count))),
                ErrorInfo(R.drawable.subscribe_pic04, getString(R.string.remove_watermark)),
                ErrorInfo(R.drawable.subscribe_pic05, getString(R.string.ai_cutout_pro)),
                ErrorInfo(R.drawable.subscribe_pic06, getString(R.string.subscribe_no_ads)))) { }
    }

    /**
     * Starts with an empty list and is filled only after a successful SKU query. Its callback sets
     * the text of the price button, and an empty subtitle hides tvSelectPrice instead of showing a
     * blank line.
     */
    private val priceAdapter by lazy {
        SkuPriceAdapter(this, ArrayList(), false) { btnTipText, btnSubTipText ->
            tvSelectPriceFreeTrial.text = btnTipText
            if (TextUtils.isEmpty(btnSubTipText)) {
                tvSelectPrice.visibility = View.GONE
            } else {
                tvSelectPrice.text = btnSubTipText
                tvSelectPrice.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()

        // Subscription Page Show
        StatisticsEvents.trackGuidePayShow(guideShowName, fromSource, templateId, clickName, "premium_page", "test_a")
        StatisticsEvents.trackCategorizedResult("premium_page", fromSource, sourceType, id = templateId, style = SubscribeSkuHelper.getStatStyle())
        val callback = AppHelper.getCallback()
        callback?.onTrack("vip_page_show")
    }

    /**
     * Auto-scroll runs only while the page is visible: it starts here and stops in onStop.
     */
    override fun onStart() {
        super.onStart()
        rvPic.startAutoScroll()
    }

    override fun onStop() {
        super.onStop()
        rvPic.stopAutoScroll()
    }

    private fun setupViews() {
        sourceType = intent?.getStringExtra("extra_type")
        // Fills the subscribe_ff2d67 format string with the region and token from Common's config
        // and renders it as HTML. LinkMovementMethod makes its links tappable.
        val subInfo = String.format(getString(R.string.subscribe_ff2d67), Common.getConfig().getRegion(), Common.getConfig().getToken())
        // The two-argument Html.fromHtml overload exists only from API 24. Older devices fall back
        // to the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            tvSubcription.text = Html.fromHtml(subInfo, Html.FROM_HTML_MODE_COMPACT)
        } else {
            tvSubcription.text = Html.fromHtml(subInfo)
        }
        tvSubcription.movementMethod = LinkMovementMethod.getInstance()
        ivClose.setOnClickListener(this)
        tvRestore.setOnClickListener(this)
        llBuy.setOnClickListener(this)
        rvPic.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvPic.adapter = picAdapter
        // Retry after an error: the view shows LOADING again and the same query runs again.
        exception_layout.setReloadOnclickListener(object : ExceptionLayout.ReloadOnclickListener {
            override fun onReloadOnclick() {
                exception_layout.setLayoutState(ExceptionLayout.LayoutState.LOADING)
                loadSkuDetails()
            }
        })
        refresh_already_subscibe?.setProgressViewOffset(false, 0, 0)
        // Mirrors each vertical scroll offset of llTopContainer onto llPremium, so both move
        // together.
        llTopContainer.setOnLinearScrollListener(object : LinearScrollLayout.OnLinearScrollListener {
            override fun onLinearScroll(scrollY: Int) {
                llPremium.scrollTo(0, scrollY)
            }
        })

        // The service must exist before registerPurchaseListener and loadSkuDetails run, because
        // both call it through `?.` and would silently do nothing while it is null.
        billingClient = BillingService(applicationContext)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nestScrollView.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, _, _, _ -> })
        }
        registerPurchaseListener()
        loadSkuDetails()
        rvPic.startAutoScroll()
    }

    /**
     * Runs on each successful SKU load, so rvPrice gets its adapter only once prices exist, and a
     * reload sets a fresh layout manager.
     */
    private fun setupPriceRecycler() {
        rvPrice.layoutManager = LinearLayoutManager(this)
        rvPrice.adapter = priceAdapter
    }

    /**
     * Every result from the listener reaches handlePurchaseResult with from = 1. That value
     * selects the "purchases_updated" action and the extra logEventValue call.
     */
    private fun registerPurchaseListener() {
        billingClient?.setListener(object : BillingService.PurchaseResultListener {
            override fun onPurchaseResult(responseCode: Int, sku: String?, acknowledged: Boolean) {
                handlePurchaseResult(responseCode, sku, acknowledged, 1)
            }
        })
    }

    /**
     * Results that arrive while the page is finishing are dropped. Otherwise each one is tracked
     * and the restore spinner is hidden. Then an acknowledged purchase ends the page, and any
     * other result shows a toast chosen by the response code.
     */
    private fun handlePurchaseResult(responseCode: Int?, sku: String?, acknowledged: Boolean?, from: Int?) {
        if (isFinishing) {
            return
        }
        // A null responseCode is reported as "0". packageName is the SKU from the last Buy tap,
        // while the sku argument is the one the billing service reported.
        StatisticsEvents.trackPositionChange("premium_page", fromSource, category = sourceType, type = templateId, resultCode = (responseCode ?: 0).toString(), action = if (from == 0) "" else "purchases_updated", packageName = this.sku)
        // The numeric argument is 0 when the price button shows lifelong_vip_start and 3
        // otherwise. The result is "Success" for an acknowledged purchase; otherwise it is the
        // numeric response code.
        StatisticsEvents.trackPaymentResult(guideShowName, fromSource, templateId, clickName, "premium_page", "test_a", if (isRestoring) {
            "resent"
        } else {
            "pay"
        }, if (isRestoring) {
            "restore"
        } else {
            "subscription"
        }, SkuPriceAdapter.getSkuPeriodName(sku ?: ""), if (getString(R.string.lifelong_vip_start) == tvSelectPriceFreeTrial.text) 0 else 3, sku ?: "", paymentName = "payment", resultCode = if (acknowledged == true) "Success" else (responseCode ?: 0).toString())

        EventLogger.logEvent("dqrw1k")

        refresh_already_subscibe?.visibility = View.GONE
        refresh_already_subscibe?.isRefreshing = false
        // Caches the VIP state before finishing, and RESULT_OK tells a caller that used
        // launchActivity that premium was bought.
        if (acknowledged == true) {
            if (from != null && from == 1) {
                EventLogger.logEventValue("7exent", priceAdapter.getSelectedSkuDetails()?.sku)
            }
            val callback = AppHelper.getCallback()
            callback?.onTrack("vip_subs_done")
            AdFreeChecker.setCachedVipState(true)
            ToastUtils2.show(this, R.string.successfully_subscribed)
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            // Already owned triggers a fresh query of all purchases instead of a toast.
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                queryPurchases()
            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                ToastUtils2.show(this, R.string.user_cancel_subscribe)
            } else if (responseCode == BillingClient.BillingResponseCode.OK) {
                ToastUtils2.show(this, R.string.no_subscribe_alert)
            } else {
                ToastUtils2.show(this, R.string.server_error)
            }

            // The reward offer is considered only for other outcomes. For example, USER_CANCELED
            // shows the cancel toast and then calls startIfEligible, while OK and
            // ITEM_ALREADY_OWNED never do.
            if (responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && responseCode != BillingClient.BillingResponseCode.OK) {
                RewardSubscribeActivity.startIfEligible(this, "premium_page")
            }
        }
    }

    /**
     * Queries monthly and lifelong SKUs in one call. The exception layout moves from LOADING to
     * either DATA or ERROR.
     */
    private fun loadSkuDetails() {
        exception_layout.setLayoutState(ExceptionLayout.LayoutState.LOADING)
        val monthlySkus = SubscribeSkuHelper.getMonthlySkus()
        val lifelongSkus = SubscribeSkuHelper.getLifelongSkus()
        billingClient?.querySkuDetails(monthlySkus, lifelongSkus, object : SkuDetailsListener {
            override fun onSkuDetailsResponse(responseCode: Int, skuList: List<SkuDetails>?) {
                // The response can arrive after the page has started finishing, and then the views
                // are left untouched.
                if (isFinishing) {
                    return
                }
                // Both checks must pass. For example, an OK code with an empty list still takes
                // the error branch and shows server_error.
                if (responseCode == BillingClient.BillingResponseCode.OK && !skuList.isNullOrEmpty()) {
                    exception_layout.setBackgroundColor(ContextCompat.getColor(this@SubscribeActivity, R.color.translucent))
                    exception_layout.setLayoutState(ExceptionLayout.LayoutState.DATA)
                    setupPriceRecycler()
                    // Sorting runs on a background thread. The default selection and the list are
                    // then applied on the UI thread through UI_THREAD_EXECUTOR, because the
                    // adapter drives views.
                    Task.callInBackground(SkuListCallable(skuList)).onSuccess({ task ->
                        val list = task.result
                        val defaultPosition = SubscribeSkuHelper.getDefaultSelection(list)
                        // The default position comes from the sorted list and is set before that
                        // list is handed to the adapter.
                        priceAdapter.setSelectedPosition(defaultPosition)
                        priceAdapter.setSkuDetailsList(list)
                    }, Task.UI_THREAD_EXECUTOR)
                } else {
                    exception_layout.setLayoutState(ExceptionLayout.LayoutState.ERROR)
                    ToastUtils2.show(this@SubscribeActivity, R.string.server_error)
                    // A null watcher skips this log entirely, and a null fromSource is logged as
                    // an empty string.
                    StatsHolder.watcher?.logPair("fee_retry", fromSource ?: "")
                }
            }
        })
    }

    private fun queryPurchases() {
        billingClient?.queryAllPurchases()
    }

    /**
     * Home and Back are only tracked here. Calling super keeps the default key handling, so Back
     * still closes the page.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_HOME -> StatisticsEvents.trackPurchaseOrder(guideShowName, fromSource, templateId, clickName, "premium_page", "test_a", "home")
            KeyEvent.KEYCODE_BACK -> {
                StatisticsEvents.trackPurchaseOrder(guideShowName, fromSource, templateId, clickName, "premium_page", "test_a", "back")
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> {
                // Close is tracked as its own action and then reuses onBackPressed, so it plays
                // the same slide-out.
                StatisticsEvents.trackPurchaseOrder(guideShowName, fromSource, templateId, clickName, "premium_page", "test_a", "close")
                onBackPressed()
            }
            R.id.tvRestore -> {
                // The spinner shown here stays visible until handlePurchaseResult hides it.
                isRestoring = true
                StatisticsEvents.trackCategorizedResult("premium_page", fromSource, "restore", sourceType, style = SubscribeSkuHelper.getStatStyle(), id = templateId, packageName = this.sku)
                StatisticsEvents.trackPurchaseOrder(guideShowName, fromSource, templateId, clickName, "premium_page", "test_a", "resent", "restore")
                refresh_already_subscibe?.visibility = View.VISIBLE
                refresh_already_subscibe?.isRefreshing = true
                queryPurchases()
            }
            R.id.llBuy -> {
                // If nothing is selected, nothing happens. Otherwise the purchase flow starts
                // first, and then sku is recorded for later statistics.
                isRestoring = false
                val purchaseSource = PurchaseSource("test_a", "fullscreen", fromSource, templateId)
                val skuDetails = priceAdapter.getSelectedSkuDetails()
                skuDetails?.let {
                    billingClient?.purchase(this, it, purchaseSource)
                    sku = skuDetails.sku
                    StatisticsEvents.trackCategorizedResult("premium_page", fromSource, "subscribe", sourceType, style = SubscribeSkuHelper.getStatStyle(), id = templateId, packageName = sku)
                    // The reported price is the introductory amount when it is positive, otherwise
                    // the regular amount, in micros. For example, an intro price of 990000 is sent
                    // as 990000.0, and an intro price of 0 sends priceAmountMicros instead.
                    StatisticsEvents.trackPurchaseOrder(guideShowName, fromSource, templateId, clickName, "premium_page", "test_a", "pay", "subscription", SkuPriceAdapter.getSkuPeriodName(it.sku), if (getString(R.string.lifelong_vip_start) == tvSelectPriceFreeTrial.text) 0 else 3, it.sku, it.priceCurrencyCode, (if (it.introductoryPriceAmountMicros > 0L) it.introductoryPriceAmountMicros else it.priceAmountMicros).toDouble())
                    // A rewarded ad is preloaded only when this PickAdConfig flag is set.
                    if (PickAdConfig.getInstance().getRawValue("QUANODOR2_1DayPremium_Reward_VC68")) {
                        preloadRewardedAd()
                    }
                    val callback = AppHelper.getCallback()
                    callback?.onTrack("vip_subs_click")
                }
            }
            else -> {
            }
        }
    }

    /**
     * The slide-out animation is skipped when this page is the task root.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (!isTaskRoot) {
            overridePendingTransition(0, R.anim.slide_out_to_bottom)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_subscribe
    }

    /**
     * A reward earned within the last day also returns RESULT_OK, even when no purchase was made
     * on this page.
     */
    override fun finish() {
        if (RewardSubscribeActivity.hasRewardWithinDay()) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }

    /**
     * Clears the cached SKU details and drops the service reference, so later billing callbacks
     * and clicks find billingClient null.
     */
    override fun onDestroy() {
        super.onDestroy()
        billingClient?.clearSkuDetails()
        billingClient = null
    }

    /**
     * Forwards every activity result to the billing service as well.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        billingClient?.onActivityResult(requestCode, resultCode, data)
    }

    override fun isImmersiveStyle() = true

    companion object {

        /**
         * A caller that is an Activity gets the slide-in animation. Any other context needs
         * FLAG_ACTIVITY_NEW_TASK to start an activity and opens without the animation.
         */
        fun launch(context: Context, fromSource: String?, templateId: String? = null, guideShowName: String = "", clickName: String = "pay", extraId: String? = null) {
            val intent = Intent(context, SubscribeActivity::class.java)
            intent.putExtra("form_source", fromSource)
            intent.putExtra("extra_id", templateId)
            intent.putExtra("extra_guide_show_name", guideShowName)
            intent.putExtra("extra_click_name", clickName)
            intent.putExtra("extra_type", extraId)
            // The page slides in from the bottom when an Activity opens it.
            if (context is Activity) {
                context.startActivity(intent, ActivityOptions.makeCustomAnimation(context, R.anim.slide_in_from_bottom, R.anim.no_animation).toBundle())
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }

        /** As launch, for a result: RESULT_OK comes back to requestCode once premium is bought. */
        fun launchActivity(context: Activity, requestCode: Int, fromSource: String?, templateId: String? = null, guideShowName: String, clickName: String = "pay", extraId: String? = null) {
            // Writes the same extras under the same keys as launch, so the lazy fields read both
            // paths alike.
            val intent = Intent(context, SubscribeActivity::class.java)
            intent.putExtra("form_source", fromSource)
            intent.putExtra("extra_id", templateId)
            intent.putExtra("extra_guide_show_name", guideShowName)
            intent.putExtra("extra_click_name", clickName)
            intent.putExtra("extra_type", extraId)
            context.startActivityForResult(intent, requestCode, ActivityOptions.makeCustomAnimation(context, R.anim.slide_in_from_bottom, R.anim.no_animation).toBundle())
        }
    }
}
