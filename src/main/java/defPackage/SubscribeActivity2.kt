/*
 * Shows a full-screen subscription page. It lists privilege rows from resources, asks
 * BillingService for the SKU details of the monthly and lifelong lists from SubscribeSkuHelper,
 * sorts them off the main thread, and hands them to the price adapter, whose selection drives the
 * labels on the buy button. initViews runs once from onCreate: it creates the billing client,
 * registers the purchase listener and starts the first query, so every later step depends on
 * billingClient being set there. A buy or restore click goes through BillingService, whose
 * listener reports back into onPurchaseResult, which logs the outcome and either closes with
 * RESULT_OK or shows a message. The loadFailed and isRestore flags carry state between the query,
 * the click handlers and the result handler.
 */
package defPackage

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import bolts.Task
import com.android.billingclient.api.SkuDetails
import com.bb.inapp.billing.api.BillingService
import com.bb.inapp.billing.api.warp.SkuDetailsCallback
import com.fennomex.camera.account.R
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.common.Common
import com.fennomex.camera.lite.AppHelper
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.ToastUtils2
import kotlinx.android.synthetic.main.activity_subscribe_test_b.*
import quanodor.AdFreeChecker
import quanodor.ErrorInfo
import quanodor.EventLogger
import quanodor.PickAdConfig
import quanodor.PrivilegeAdapter
import quanodor.PurchaseSource
import quanodor.SkuPriceAdapter
import quanodor.StatsHolder
import quanodor.SubscribeSkuHelper
import quanodor.preloadRewardedAd

class SubscribeActivity2 : BaseActivity(), View.OnClickListener {

    companion object {

    }

    /**
     * Each extra is read from the launching intent once, on first use, and stays null when absent.
     * These values only feed statistics calls.
     */
    private val mFromSource by lazy { intent?.getStringExtra("form_source") }
    private val mTemplateId by lazy { intent?.getStringExtra("extra_id") }
    private val mGuideShowName by lazy { intent?.getStringExtra("extra_guide_show_name") }
    private val mClickName by lazy { intent?.getStringExtra("extra_click_name") }
    /**
     * Built lazily with an empty list, and the real SKUs arrive later through setSkuDetailsList.
     * The callback receives the button title and the price text for the current selection and
     * writes them to the two labels.
     */
    private val mPriceAdapter by lazy {
        val skuDetailsList = mutableListOf<SkuDetails>()
        SkuPriceAdapter(this, skuDetailsList, true) { btn, info ->
            findViewById<TextView>(R.id.tvSelectPriceFreeTrial).text = btn     // 按钮标题

            // An empty or null info hides the price line so only the title shows. Non-empty text
            // is shown and made visible again, which also undoes the hiding done by
            // setFailedState(true).
            if (TextUtils.isEmpty(info)) {      // 价格信息
                findViewById<TextView>(R.id.tvSelectPrice).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvSelectPrice).text = info
                findViewById<TextView>(R.id.tvSelectPrice).visibility = View.VISIBLE
            }
        }
    }

    private var billingClient: BillingService? = null
    private var privilegeAdapter: PrivilegeAdapter? = null
    /**
     * Product id of the last SKU sent to purchase. It stays null until the first buy click, so
     * restore events logged before that carry no package name.
     */
    private var selectedSku: String? = null
    private var fromType: String? = null
    /**
     * Set only by setFailedState. While it is true, the buy click does nothing.
     */
    private var loadFailed = false
    private var billingListener: SkuDetailsCallback? = null
    /**
     * True after a restore click and false after a buy click, so onPurchaseResult can tell which
     * action produced the result it logs.
     */
    private var isRestore = false

    override fun isTranslucent(): Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_subscribe_test_b

    override fun finish() {
        // RESULT_OK is set whenever RewardSubscribeActivity reports a reward within the day, even
        // if the user leaves without buying. The successful purchase path also sets it itself
        // before calling finish.
        if (RewardSubscribeActivity.hasRewardWithinDay())
            setResult(Activity.RESULT_OK)
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the cached SKU details and both references, so nothing can reach this activity
        // through these fields after destruction.
        billingClient?.clearSkuDetails()
        billingClient = null
        billingListener = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so BillingService receives the results of activities launched from this one.
        billingClient?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()

        StatisticsEvents.trackGuidePayShow(
                name = mGuideShowName,
                fromSource = mFromSource,
                contentId = mTemplateId,
                guideClickName = mClickName,
                payShowName = "premium_page",
                payStyle = "test_b"
        )

        //上报vip_page页面曝光
        StatisticsEvents.trackCategorizedResult("premium_page", mFromSource, fromType, id = mTemplateId, style = SubscribeSkuHelper.getStatStyle())
        AppHelper.getCallback()?.onTrack("vip_page_show")
    }

    override fun onStart() {
        super.onStart()
    }

    private fun initViews() {
        // Read here rather than lazily, because the page-show event in onCreate reads it right
        // after initViews returns.
        fromType = intent?.getStringExtra("extra_type")

        // The subscription template is filled with the config region and token, then parsed as
        // HTML. LinkMovementMethod makes its links tappable.
        val subscriptionInfo = String.format(getString(R.string.subscribe), Common.getConfig().region, Common.getConfig().token)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvSubscription.text = Html.fromHtml(subscriptionInfo, Html.FROM_HTML_MODE_COMPACT)
        } else {
            tvSubscription.text = Html.fromHtml(subscriptionInfo)
        }
        tvSubscription.movementMethod = LinkMovementMethod.getInstance()

        ivClose.setOnClickListener(this)
        tvRestore.setOnClickListener(this)
        llBuy.setOnClickListener(this)
        tvTry.setOnClickListener(this)

        val contents = resources.getStringArray(R.array.subscribe_privilege_content)
        val icons = resources.obtainTypedArray(R.array.subscribe_privilege_icon)
        val data = mutableListOf<ErrorInfo>()
        // Rows are built only when there is at least one content string and exactly one icon per
        // string; otherwise the adapter gets an empty list. A missing icon resolves to -1.
        if (contents.isNotEmpty() && contents.size == icons.length()) {
            for ((index, content) in contents.withIndex()) {
                val icon = icons.getResourceId(index, -1)
                data.add(ErrorInfo(icon, content))
            }
        }
        // The TypedArray is recycled after the loop in every case, including when no rows were
        // built.
        icons.recycle()
        privilegeAdapter = PrivilegeAdapter(data)
        rvPrivilege.layoutManager = LinearLayoutManager(this)
        rvPrivilege.adapter = privilegeAdapter

        // The client and its listener are set up before the query starts, so purchase results can
        // reach onPurchaseResult from the first click onward.
        billingClient = BillingService(applicationContext)
        setupBillingListener()

        querySkuDetails()
    }

    private fun initPriceList() {
        rvPrice.layoutManager = LinearLayoutManager(this)
        rvPrice.adapter = mPriceAdapter
    }

    private fun setupBillingListener() {
        billingClient?.setListener(object : BillingService.PurchaseResultListener {
            override fun onPurchaseResult(result: Int, productId: String?, success: Boolean) {
                // Forwards with type 1, which makes the logged action "purchases_updated"; a type
                // of 0 would log an empty action.
                this@SubscribeActivity2.onPurchaseResult(result, productId, success, 1)
            }
        })
    }

    private fun onPurchaseResult(result: Int?, productId: String?, success: Boolean?, type: Int?) {
        // Results that arrive while the activity is finishing are dropped without being logged.
        if (isFinishing) return

        // A null result is logged as "0". The package name is whatever the last buy click stored.
        StatisticsEvents.trackPositionChange(
                name = "premium_page", //默认事件名称
                fromSource = mFromSource, //会员页来源
                category = fromType,
                type = mTemplateId, //素材id
                resultCode = (result ?: 0).toString(),
                action = if (type == 0) "" else "purchases_updated", //购买回调状态
                packageName = selectedSku //Sku
        )

        //会员支付结果
        StatisticsEvents.trackPaymentResult(
                name = mGuideShowName,
                fromSource = mFromSource,
                contentId = mTemplateId,
                guideClickName = mClickName,
                payShowName = "premium_page",
                payStyle = "test_b",
                payClickName = if (isRestore) "resent" else "pay",
                orderType = if (isRestore) "restore" else "subscription",
                packageName = SkuPriceAdapter.getSkuPeriodName(productId ?: ""),
                freeTrial = if (getString(R.string.lifelong_vip_start) == tvSelectPriceFreeTrial.text) 0 else 3,
                productId = productId ?: "",
                paymentName = "payment",
                resultCode = if (success == true) "Success" else (result ?: 0).toString()
        )

        // Logged for every result, success or failure, before the branch below.
        EventLogger.logEvent("dqrw1k")
        if (success == true) {
            // The SKU logged here is the adapter's current selection, not selectedSku.
            EventLogger.logEvent("7exent", mPriceAdapter.getSelectedSkuDetails()?.sku)
            AppHelper.getCallback()?.onTrack("vip_subs_done")
            AdFreeChecker.setCachedVipState(true)
            ToastUtils2.show(this, R.string.successfully_subscribed)
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            // On failure, the code is handled by value: 7 starts a restore query, 1 and 0 each
            // show their own message, and anything else, including null, shows the server error
            // message.
            when (result) {
                7 -> restorePurchases()
                1 -> ToastUtils2.show(this, R.string.user_cancel_subscribe)
                0 -> ToastUtils2.show(this, R.string.no_subscribe_alert)
                else -> ToastUtils2.show(this, R.string.server_error)
            }

            // The reward offer opens for every failed result except 7 and 0. For example, a result
            // of 1 or a null result both lead to startIfEligible.
            if (result != 7 && result != 0) {
                RewardSubscribeActivity.startIfEligible(this, "premium_page")
            }
        }
    }

    private fun querySkuDetails() {
        // Shows the loading state. It is replaced by DATA only through setFailedState, in either
        // branch below.
        exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.LOADING)

        val mSmList = SubscribeSkuHelper.getMonthlySkus()
        val mLLList = SubscribeSkuHelper.getLifelongSkus()
        val listener = object : SkuDetailsCallback {
            override fun onPurchasesUpdated(result: Int, skuDetailsList: List<SkuDetails>) {
                // Ignores a late answer if the page is already closing.
                if (isFinishing) return

                // Only a zero result with at least one SKU counts as loaded. The page switches to
                // its loaded state and the price list is attached before sorting finishes, so the
                // list stays empty until the UI-thread step fills it.
                if (result == 0 && skuDetailsList.isNotEmpty()) {        // 注意此处需要判空
                    setFailedState(false)
                    initPriceList()

                    // SkuFilterCallable sorts on a background thread. The onSuccess block then
                    // runs on the UI thread, and only when that task completes without error or
                    // cancellation.
                    Task.callInBackground(SkuFilterCallable(skuDetailsList))
                            .onSuccess({

                                val skuList = it.result

                                // The default position is set before the list is supplied, so the
                                // adapter already holds the intended selection when it receives
                                // the items.
                                val defSelection = SubscribeSkuHelper.getDefaultSelection(skuList)
                                mPriceAdapter.setSelectedPosition(defSelection)

                                // If sorting returns an empty list, the page goes back to the
                                // failed state even though the raw list was not empty.
                                if (skuList.isNullOrEmpty()) {
                                    setFailedState(true)
                                } else {
                                    mPriceAdapter.setSkuDetailsList(skuList)
                                }
                            }, Task.UI_THREAD_EXECUTOR)
                } else {
                    // On a non-zero result or an empty list, shows the retry layout and a
                    // server-error toast, then logs a retry event tagged with the source ("" when
                    // absent).
                    setFailedState(true)
                    ToastUtils2.show(this@SubscribeActivity2, R.string.server_error)

                    //重试次数
                    StatsHolder.watcher?.logCategory("fee_retry", mFromSource ?: "")
                }
            }
        }
        // Kept in a field so the listener stays referenced until onDestroy clears it.
        billingListener = listener
        billingClient?.querySkuDetails(mSmList, mLLList, listener)
    }

    private fun restorePurchases() {
        // Reached both from the restore click and from a purchase result of 7.
        billingClient?.queryAllPurchases()
    }

    private fun setFailedState(isFailed: Boolean) {
        // In the failed state, hides the price list, buy button and subscription text, turns the
        // button title into a retry prompt, and sets loadFailed so buy clicks are ignored.
        if (isFailed) {
            exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.DATA)
            llFailed.visibility = View.VISIBLE
            rvPrice.visibility = View.GONE
            llBuy.visibility = View.GONE
            tvSubscription.visibility = View.GONE
            tvSelectPriceFreeTrial.text = getString(R.string.store_tap_retry)
            tvSelectPrice.visibility = View.GONE
            loadFailed = true
        } else {
            // The loaded branch leaves tvSelectPrice untouched; its visibility is restored by the
            // adapter callback once a selection is shown.
            exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.DATA)
            llFailed.visibility = View.GONE
            llBuy.visibility = View.VISIBLE
            rvPrice.visibility = View.VISIBLE
            tvSubscription.visibility = View.VISIBLE
            loadFailed = false
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Back and home presses are logged, then handled as usual by the superclass.
            KeyEvent.KEYCODE_BACK -> StatisticsEvents.trackPurchaseOrder(mGuideShowName, mFromSource, mTemplateId, mClickName, "premium_page", "test_b", "back")
            KeyEvent.KEYCODE_HOME -> StatisticsEvents.trackPurchaseOrder(mGuideShowName, mFromSource, mTemplateId, mClickName, "premium_page", "test_b", "home")
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> {
                StatisticsEvents.trackPurchaseOrder(mGuideShowName, mFromSource, mTemplateId, mClickName, "premium_page", "test_b", "close")
                // Goes through onBackPressed so the slide-out animation below applies to the close
                // button too.
                onBackPressed()
            }
            R.id.tvRestore -> {
                // Marks the next purchase result as a restore for the payment-result event.
                isRestore = true
                StatisticsEvents.trackCategorizedResult(
                        name = "premium_page",
                        fromSource = mFromSource,
                        category = "restore",
                        type = fromType,
                        style = SubscribeSkuHelper.getStatStyle(),
                        id = mTemplateId,
                        packageName = selectedSku
                )
                StatisticsEvents.trackPurchaseOrder(mGuideShowName, mFromSource, mTemplateId, mClickName, "premium_page", "test_b", "resent", "restore")
                restorePurchases()
            }
            R.id.llBuy -> {
                // Cleared before the loadFailed check, so even an ignored buy click ends restore
                // mode.
                isRestore = false
                if (loadFailed) return
                val purchaseSource = PurchaseSource("test_b", "fullscreen", mFromSource, mTemplateId)
                // With no selected SKU, nothing is bought and nothing is logged.
                val sku = mPriceAdapter.getSelectedSkuDetails() ?: return
                billingClient?.purchase(this, sku, purchaseSource)
                // Stored after the purchase call. The events below and onPurchaseResult log this
                // value.
                selectedSku = sku.sku
                StatisticsEvents.trackCategorizedResult(
                        name = "premium_page",
                        fromSource = mFromSource,
                        category = "subscribe",
                        type = fromType,
                        style = SubscribeSkuHelper.getStatStyle(),
                        id = mTemplateId,
                        packageName = selectedSku
                )
                // freeTrial is 0 when the button title equals the lifelong start text, else 3. The
                // amount uses the introductory price when it is positive, otherwise the regular
                // price, divided by 1,000,000: 4990000 micros becomes 4.99.
                StatisticsEvents.trackPurchaseOrder(
                        name = mGuideShowName,
                        fromSource = mFromSource,
                        contentId = mTemplateId,
                        guideClickName = mClickName,
                        payShowName = "premium_page",
                        payStyle = "test_b",
                        payClickName = "pay",
                        orderType = "subscription",
                        packageName = SkuPriceAdapter.getSkuPeriodName(sku.sku),
                        freeTrial = if (getString(R.string.lifelong_vip_start) == tvSelectPriceFreeTrial.text) 0 else 3,
                        productId = sku.sku,
                        currencyType = sku.priceCurrencyCode,
                        // amounts are in micros
                        amount = (if (sku.introductoryPriceAmountMicros > 0L) sku.introductoryPriceAmountMicros else sku.priceAmountMicros) / 1000000.0
                )

                // A rewarded ad is preloaded only when this remote config value is true.
                if (PickAdConfig.getInstance().getRawValue("QUANODOR2_1DayPremium_Reward_VC68")) {
                    preloadRewardedAd()
                }
                AppHelper.getCallback()?.onTrack("vip_subs_click")
            }
            R.id.tvTry -> {
                StatisticsEvents.trackPurchaseOrder(mGuideShowName, mFromSource, mTemplateId, mClickName, "premium_page", "test_b", "resent", "retry")
                // Hides the failed block before querying again. querySkuDetails shows loading, and
                // the state is set again when the answer arrives.
                llFailed.visibility = View.GONE
                querySkuDetails()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide-out animation is applied only when another activity sits below this one in the
        // task.
        if (!isTaskRoot) {
            overridePendingTransition(0, R.anim.slide_out_to_bottom)
        }
    }

}
