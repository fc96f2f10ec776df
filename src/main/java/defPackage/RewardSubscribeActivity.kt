/*
 * Runs a screen where the user watches three rewarded ads, one slot at a time, to earn a 24-hour
 * premium window. Each finished slot is stored as a flag in SubscribePrefs; once all three are
 * set, the reward date is stamped and the flags are cleared for the next round. onCreate may send
 * the user to a paid or already-subscribed screen instead, and otherwise builds the views and
 * calls refreshStatus. refreshStatus derives everything from the stored reward date in a fixed
 * order: hasActiveReward, then the play buttons and selectedIndex, then waitingReset and the main
 * button. Clicks go through showRewardAd, whose listener callbacks update the flags and refresh
 * the screen.
 */
package defPackage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennomex.camera.account.R
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.AppHelper
import com.fennomex.camera.lite.ad.AdManager
import com.fennomex.camera.lite.ad.RewardAdManager2
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.ToastUtils2
import quanodor.AdError
import quanodor.DialogHelper
import quanodor.ErrorInfo
import quanodor.PickAdConfig
import quanodor.PrivilegeAdapter
import quanodor.ShareIntentLauncher
import quanodor.SubscribePrefs
import quanodor.preloadRewardedAd

class RewardSubscribeActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read lazily from the "form_source" extra and null when absent; the value "premium_page"
     * skips the redirects in onCreate and changes what the pay button does.
     */
    private val fromSource by lazy {
        intent?.getStringExtra("form_source")
    }
    private var privilegeAdapter: PrivilegeAdapter? = null
    var play_btn_1: View? = null
    var play_btn_2: View? = null
    var play_btn_3: View? = null
    var iv_status_1: View? = null
    var iv_status_2: View? = null
    var iv_status_3: View? = null
    private var tvWatchVideo: TextView? = null
    private var tvWatchVideo2: TextView? = null
    private var tvRemainingTime: TextView? = null

    var ll_watch_ad_video: View? = null
    var ll_subscribe_background: View? = null    //谈背景布局
    /**
     * Slot 1..3 that the next reward is credited to; 0 means no unwatched slot is left. It is set
     * by refreshPlayButtons and by the play-button clicks.
     */
    private var selectedIndex = 0
    private var loadingDialog: LoadingDialog? = null
    /**
     * Written by updatePremiumTime and read by refreshPlayButtons, so it is only current after
     * updatePremiumTime has run.
     */
    private var hasActiveReward = false
    /**
     * Written by updateResetTime and reported as "waiting_reset" or "reset" in every analytics
     * call on this screen.
     */
    private var waitingReset = false

    override fun getLayoutId(): Int {
        return R.layout.activity_reward_subscribe
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both redirect branches finish and return before initViews, so their views are never
        // built. A ready provider goes to the already-subscribed screen, and a "PHO2Ksg" setting
        // other than 1 goes to the paid subscribe screen.
        if ("premium_page" != fromSource) {
            StatisticsEvents.trackTriggeredEvent("subscribe_reward_page", fromSource, null, null)
            val premiumService = AdManager.getProvider()
            if (premiumService.isReady) {
                StatisticsEvents.trackDetailedEvent("subscribe_reward_page", fromSource, null, "pay", null)
                SubscribeAlreadyActivity.launch(this, "premium_exchange_video", null, "subscribe_reward_page")
                finish()
                return
            }
            if (SettingsStore.getInt("PHO2Ksg", 0) != 1) {
                StatisticsEvents.trackDetailedEvent("subscribe_reward_page", fromSource, null, "pay", null)
                SubscribeActivity.launch(this, fromSource, null, "subscribe_reward_page", "")
                finish()
                return
            }
        }

        initViews()

        // Preloading is gated by the same remote key that showRewardAd later passes to
        // loadRewardAd.
        if (PickAdConfig.getInstance().getRawValue("QUANODOR2_1DayPremium_Reward_VC68")){
            preloadRewardedAd()
        }
        // Must follow initViews because it writes into the views; the flow event below reads the
        // waitingReset value that this call computes.
        refreshStatus()
        StatisticsEvents.trackContentFlow("premium_exchange_video", fromSource = fromSource,
            flag = if (waitingReset) "waiting_reset" else "reset")
    }

    /**
     * The order is required: updatePremiumTime sets hasActiveReward for refreshPlayButtons, which
     * in turn sets selectedIndex for the label in updateResetTime.
     */
    private fun refreshStatus() {
        val watchRewardDate = SubscribePrefs.getSubscribeRewardDate(this)
        updatePremiumTime(watchRewardDate)
        refreshPlayButtons(watchRewardDate)
        updateResetTime(watchRewardDate)
    }

    // Marks every button as watched while the reset period is running; otherwise uses the stored flags
    private fun refreshPlayButtons(watchRewardDate: Long){
        // Starts from hasActiveReward, so an active premium window alone marks every slot watched.
        // A reward date in the future skips the reset check and falls back to the stored flags.
        // Example with 24 reset hours and a stamp 10 hours ago: 1440 - 600 = 840 > 0, so all three
        // slots count as watched.
        var allWatched = hasActiveReward
        if (watchRewardDate < System.currentTimeMillis()) {
            val time = System.currentTimeMillis() - watchRewardDate
            if ((((getResetHours() * 60) - (time / (60 * 1000)))) > 0) {
                allWatched = true
            }
        }

        selectedIndex = 0
        for (index in 1..3){
            val playWatched = if (allWatched) true else SubscribePrefs.hasWatchedReward(this, index)
            // The first unwatched slot in 1, 2, 3 order becomes selectedIndex; if every slot is
            // watched it stays 0.
            if (!playWatched && selectedIndex == 0){
                selectedIndex = index
            }
            when(index){
                1 -> {
                    play_btn_1?.isSelected = playWatched
                    // A watched slot is drawn selected, ignores taps, and shows its status icon.
                    play_btn_1?.isClickable = !playWatched
                    iv_status_1?.visibility = if (playWatched) View.VISIBLE else View.GONE
                }
                2 -> {
                    play_btn_2?.isSelected = playWatched
                    play_btn_2?.isClickable = !playWatched
                    iv_status_2?.visibility = if (playWatched) View.VISIBLE else View.GONE
                }
                3 -> {
                    play_btn_3?.isSelected = playWatched
                    play_btn_3?.isClickable = !playWatched
                    iv_status_3?.visibility = if (playWatched) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * The premium window is a fixed 24 hours, independent of getResetHours. Elapsed time is
     * truncated to whole minutes. Example: stamped 90 minutes ago gives remain = 1440 - 90 = 1350,
     * shown as 22 h 30 min. A date in the future counts as no reward, and the text is only
     * rewritten while remain > 0.
     */
    private fun updatePremiumTime(watchRewardDate: Long) {
        if (watchRewardDate > System.currentTimeMillis()) {
            hasActiveReward = false
        } else {
            val time = System.currentTimeMillis() - watchRewardDate
            val remain = (24 * 60) - (time / (60 * 1000))
            if (remain > 0) {
                hasActiveReward = true
                val min = remain % 60
                val hour = remain / 60
                val premiumTime = getString(R.string.hour_min, hour, min)
                tvRemainingTime?.text = getString(R.string.expiration_time,premiumTime)
            }else {
                hasActiveReward = false
            }
        }
        if (hasActiveReward){
            ll_subscribe_background?.visibility = View.VISIBLE
        } else {
            ll_subscribe_background?.visibility = View.GONE
        }
    }

    /**
     * Same arithmetic as updatePremiumTime, but the window length comes from getResetHours.
     * Example with 48 hours and a stamp 30 hours ago: 2880 - 1800 = 1080, shown as 18 h 0 min.
     * When no reset is pending, the main button label shows "#" plus selectedIndex.
     */
    private fun updateResetTime(watchRewardDate: Long) {
        waitingReset = false
        if (watchRewardDate > System.currentTimeMillis()) {
            waitingReset = false
        } else {
            val time = System.currentTimeMillis() - watchRewardDate
            val remain = ((getResetHours() * 60) - (time / (60 * 1000)))
            if (remain > 0) {
                waitingReset = true
                val min = remain % 60
                val hour = remain / 60
                val premiumTime = getString(R.string.hour_min, hour, min)
                tvWatchVideo2?.text = getString(R.string.remaining_to_reset_time,premiumTime)
            } else {
                waitingReset = false
            }
        }
        if (!waitingReset) {
            tvWatchVideo2?.visibility = View.GONE
            tvWatchVideo?.visibility = View.VISIBLE
            ll_watch_ad_video?.setBackgroundResource(R.drawable.rectangle_gradient_01bfed_00ee69)
            tvWatchVideo?.text = getString(R.string.watch_ad_video, "#$selectedIndex")
        } else {
            tvWatchVideo2?.visibility = View.VISIBLE
            tvWatchVideo?.visibility = View.GONE
            ll_watch_ad_video?.setBackgroundResource(R.drawable.rectangle_1aff2d67)
        }
    }

    /**
     * Runs right after the reward date is stamped, so the next round starts with all three slots
     * unwatched.
     */
    private fun clearAdRecords(){
        SubscribePrefs.setWatchRewardFlag(this, 1, false)
        SubscribePrefs.setWatchRewardFlag(this, 2, false)
        SubscribePrefs.setWatchRewardFlag(this, 3, false)
    }

    private fun initViews() {
        tvRemainingTime = findViewById(R.id.tv_remaining_time)

        ll_watch_ad_video = findViewById<View>(R.id.ll_watch_ad_video)
        ll_subscribe_background = findViewById<View>(R.id.ll_subscribe_background)
        tvWatchVideo = findViewById<TextView>(R.id.tv_watch_video)
        tvWatchVideo2 = findViewById(R.id.tv_watch_video_2)
        play_btn_1 = findViewById<View>(R.id.play_btn_1)
        play_btn_2 = findViewById<View>(R.id.play_btn_2)
        play_btn_3 = findViewById<View>(R.id.play_btn_3)
        play_btn_1?.findViewById<ImageView>(R.id.iv_index)?.setImageResource(R.drawable.watch_video_index1_selector)
        play_btn_2?.findViewById<ImageView>(R.id.iv_index)?.setImageResource(R.drawable.watch_video_index2_selector)
        play_btn_3?.findViewById<ImageView>(R.id.iv_index)?.setImageResource(R.drawable.watch_video_index3_selector)
        iv_status_1 = play_btn_1?.findViewById<ImageView>(R.id.iv_status)
        iv_status_2 = play_btn_2?.findViewById<ImageView>(R.id.iv_status)
        iv_status_3 = play_btn_3?.findViewById<ImageView>(R.id.iv_status)

        play_btn_1?.setOnClickListener(this)
        play_btn_2?.setOnClickListener(this)
        play_btn_3?.setOnClickListener(this)
        findViewById<View>(R.id.ll_pay_for)?.setOnClickListener(this)
        ll_watch_ad_video?.setOnClickListener(this)

        findViewById<RecyclerView>(R.id.rvPrivilege).layoutManager = LinearLayoutManager(this)
        var stringArray = resources.getStringArray(R.array.subscribe_privilege_content)
        val iconTa = resources.obtainTypedArray(R.array.subscribe_privilege_icon)
        val list = ArrayList<ErrorInfo>()
        val length = stringArray.size
        // Icons and texts are paired by index; if the array is empty or the two lengths differ,
        // the list stays empty. A missing icon id reads as -1.
        if (length != 0 && stringArray.size == iconTa.length()) {
            for (index in 0 until length) {
                list.add(ErrorInfo(iconTa.getResourceId(index, -1), stringArray[index]))
            }
        }
        // The TypedArray is recycled once the ids have been copied, since it must not be used
        // afterwards.
        iconTa.recycle()
        privilegeAdapter = PrivilegeAdapter(list)
        privilegeAdapter?.setSelectedType(1)
        findViewById<RecyclerView>(R.id.rvPrivilege).adapter = privilegeAdapter
    }

    private fun showRewardAd() {
        // Installs this screen's listener on the shared manager, shows the loading dialog, then
        // starts loading the ad. The reward goes to whatever selectedIndex holds when
        // onRewardEarned fires.
        var rewardAdManager = RewardAdManager2.getInstance(this)
        rewardAdManager.setListener(object : RewardAdManager2.RewardAdListener {
            override fun onAdLoaded() {
            }

            override fun onAdImpression() {
                // The release listener is detached before dismissing, so that hiding the loading
                // dialog at impression does not release the manager while the ad is on screen.
                loadingDialog?.setOnDismissListener(null)
                DialogHelper.dismissDialog(loadingDialog)
                if (PickAdConfig.getInstance().getRawValue("QUANODOR2_1DayPremium_Reward_VC68")){
                    preloadRewardedAd()
                }
            }

            override fun onAdClosed() {
            }

            override fun onAdError(errorCode: AdError) {
                if (errorCode.equals("1002")) {
                    ToastUtils2.showToast(this@RewardSubscribeActivity, R.string.no_network)
                }
                DialogHelper.dismissDialog(loadingDialog)
            }

            // Load failure shows a store-load toast and hides the loading dialog; the user can tap
            // again to retry.
            override fun onLoadFailed(adErrorCode: AdError) {
                ToastUtils2.showToast(this@RewardSubscribeActivity, R.string.store_load_failed)
                DialogHelper.dismissDialog(loadingDialog)
            }

            override fun onRewardEarned() {
                // The current slot is flagged first, then refreshPlayButtons recomputes
                // selectedIndex from the flags. If it comes back 0, no slot is left: the date is
                // stamped, the flags are cleared and the congratulation overlay is shown. Example:
                // finishing slot 3 after 1 and 2 turns every flag true, so selectedIndex becomes 0
                // and the reward is granted.
                if (selectedIndex != 0) {
                    SubscribePrefs.setWatchRewardFlag(this@RewardSubscribeActivity, selectedIndex, true)
                }
                val date = SubscribePrefs.getSubscribeRewardDate(this@RewardSubscribeActivity)
                refreshPlayButtons(date)
                if (selectedIndex == 0) {
                    SubscribePrefs.markSubscribeRewardDate(this@RewardSubscribeActivity)
                    clearAdRecords()
                    StatisticsEvents.trackPositionChange("premium_exchange_video", fromSource,
                        null, null, null, null, null,
                        null, "ok")
                    showCongratulationDialog()
                }
                // Recomputes every state from the possibly new reward date, which starts the
                // premium and reset countdowns.
                refreshStatus()
            }
        })
        // The dialog is created once and reused; it is cancelable, so dismissing it by back or
        // outside touch triggers AdDismissListener and releases the manager.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog?.setCancelable(true)
            loadingDialog?.setOnDismissListener(AdDismissListener(rewardAdManager))
        }
        DialogHelper.showDialog(loadingDialog)
        rewardAdManager.loadRewardAd("QUANODOR2_1DayPremium_Reward_VC68")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.play_btn_1 -> {
                // A slot whose flag is already set starts no ad, but the click is still tracked.
                // Setting selectedIndex makes the reward credit the tapped slot rather than the
                // next one in order.
                if (!SubscribePrefs.hasWatchedReward(this, 1)) {
                    selectedIndex = 1
                    showRewardAd()
                }
                StatisticsEvents.trackCategorizedResult("premium_exchange_video", fromSource, "video",
                    "1", null, null, if (waitingReset) "waiting_reset" else "reset")
            }
            R.id.play_btn_2 -> {
                if (!SubscribePrefs.hasWatchedReward(this, 2)) {
                    selectedIndex = 2
                    showRewardAd()
                }
                StatisticsEvents.trackCategorizedResult("premium_exchange_video", fromSource, "video",
                    "2", null, null, if (waitingReset) "waiting_reset" else "reset")
            }
            R.id.play_btn_3 -> {
                if (!SubscribePrefs.hasWatchedReward(this, 3)) {
                    selectedIndex = 3
                    showRewardAd()
                }
                StatisticsEvents.trackCategorizedResult("premium_exchange_video", fromSource, "video",
                    "3", null, null, if (waitingReset) "waiting_reset" else "reset")
            }
            R.id.ll_watch_ad_video -> {
                // Plays the slot chosen by refreshPlayButtons; when no slot is left (0), only the
                // click is tracked.
                if (selectedIndex != 0) {
                    showRewardAd()
                }
                StatisticsEvents.trackCategorizedResult("premium_exchange_video", fromSource, "video_btn",
                    selectedIndex.toString(), null, null, if (waitingReset) "waiting_reset" else "reset")
            }
            R.id.ll_pay_for -> {
                // Outside the premium page this opens the paid screen first; both branches close
                // this screen.
                if (fromSource != "premium_page") {
                    SubscribeActivity.launch(this, "premium_exchange_video", null, "subscribe_reward_page",
                        "pay")
                    finish()
                } else {
                    finish()
                }
                StatisticsEvents.trackCategorizedResult("premium_exchange_video", fromSource, "pay_btn",
                    selectedIndex.toString(), null, null, if (waitingReset) "waiting_reset" else "reset")
            }
            // The btn_ok and btn_close listeners are only attached in showCongratulationDialog, so
            // these two cases fire only after a reward has been granted.
            R.id.btn_ok -> {
                ll_congratulation_dialog?.visibility = View.GONE
                //show share
                val txt = String.format(
                    resources.getString(R.string.watch_video_share_text),
                    resources.getString(R.string.app_gp_share_link)
                )
                ShareIntentLauncher.startShare(this, txt)
            }
            R.id.btn_close -> {
                ll_congratulation_dialog?.visibility = View.GONE
            }
        }
    }

    override fun onBackPressed() {
        // Back hides the congratulation overlay first and only leaves the screen when the overlay
        // is not showing.
        if (ll_congratulation_dialog?.visibility == View.VISIBLE) {
            ll_congratulation_dialog?.visibility = View.GONE
        } else {
            super.onBackPressed()
            // The custom transition is applied only when another activity sits below this one in
            // the task.
            if (!isTaskRoot) {
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
            }
        }
    }

    fun allowsSwipeBack(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending what=0 messages so the handler callback cannot refresh views after
        // destruction.
        handler.removeMessages(0)
    }

    /**
     * Null until showCongratulationDialog looks it up; onBackPressed and onClick use safe calls
     * for that reason.
     */
    var ll_congratulation_dialog: View? = null

    fun showCongratulationDialog() {
        ll_congratulation_dialog = findViewById(R.id.ll_congratulation_dialog)
        ll_congratulation_dialog?.visibility = View.VISIBLE
        val okBtn = findViewById<View>(R.id.btn_ok)
        val closeBtn = findViewById<View>(R.id.btn_close)
        okBtn.setOnClickListener(this)
        closeBtn.setOnClickListener(this)
    }

    /**
     * Any message delivered to this handler refreshes all status views and is reported as handled.
     */
    private val handler = Handler(Handler.Callback {
        refreshStatus()
        true
    })

    companion object {
        // Opens the screen only when "PHO2Ksg" is 1, the provider is not loaded, and no reset
        // period is running. The reset check matches the one in refreshPlayButtons, so a date in
        // the future does not block the launch.
        fun startIfEligible(context: Context, fromSource: String) {
            if (SettingsStore.getInt("PHO2Ksg", 0) != 1) {
                return
            }
            val premiumService = AdManager.getProvider()
            if (premiumService.isLoaded) {
                return
            }
            val watchRewardDate = SubscribePrefs.getSubscribeRewardDate(context)
            if (watchRewardDate < System.currentTimeMillis()) {
                val time = System.currentTimeMillis() - watchRewardDate
                if ((((getResetHours() * 60) - (time / (60 * 1000)))) > 0) {
                    return
                }
            }
            val intent = Intent(context, RewardSubscribeActivity::class.java)
            intent.putExtra("form_source", fromSource)
            context.startActivity(intent)
        }

        fun hasRewardWithinDay(): Boolean {
            val watchRewardDate =
                SubscribePrefs.getSubscribeRewardDate(AppHelper.getAppContext())
            val now = System.currentTimeMillis()
            // True only for a past reward date less than 86,400,000 ms old, the same 24-hour
            // window as updatePremiumTime. It uses the app context, so no activity is needed.
            return watchRewardDate < now && now - watchRewardDate < 24 * 3600 * 1000
        }

        fun getResetHours(): Int {
            // The configured value is clamped to at least 24 hours, with 24 as the default.
            // Example: 12 becomes 24, and 36 stays 36.
            val rawValue = SettingsStore.getInt("cH4n0S7", 24)
            return if (rawValue < 24) 24 else rawValue
        }
    }
}
