/*
 * Shows a three-day gift pack as a centred, non-cancelable dialog: a ViewPager holds one page per
 * day, and a row of day tabs follows the page that is selected. GiftPackHelper supplies the
 * unlocked day index and the number of gifts already received, and every piece of UI state is
 * drawn from those two numbers. The bottom claim button either starts a rewarded ad, sends the
 * user back to the first unclaimed day, or opens a template deep link. When the reward callback
 * arrives, the gift for that day is granted and the received count goes up. The button, the
 * connector segments and the selected tab are then redrawn.
 */
package defPackage

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ellevan.edit.R
import com.belsaren.quanodor.free.CameraApp
import com.belsaren.quanodor.free.resource.database.lockResources
import com.fennomex.camera.lite.ad.RewardAdManager2
import com.fennomex.camera.lite.permission.PermissionChecker
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.FaceApiTimesStore
import com.fennomex.camera.lite.utils.FileUtils2
import com.fennomex.camera.lite.utils.GiftPackHelper
import com.fennomex.camera.lite.utils.ToastUtils2
import quanodor.AdError
import quanodor.DayTimeUtils
import quanodor.DeepLinkNavigator
import quanodor.DialogHelper
import quanodor.FeatureSwitch
import quanodor.GiftPackPageFragment
import quanodor.RemoteConfig
import quanodor.ScreenUtils
import quanodor.SubscribePrefs
import quanodor.preloadRewardedAd

/**
 * Call setSource before show(), because the source is read by the statistics calls made in
 * onViewCreated and in the click handlers.
 */
class GiftPackDialog : DialogFragment() {


    companion object {
        /**
         * This is only read, in onViewCreated, and is applied to the bottom nav height only when
         * it is non-zero.
         */
        private var bottomNavHeight = 0
        /**
         * The first id becomes the "selected" query parameter of the template deep link, and the
         * whole list is passed to lockResources when the day-0 reward is earned.
         */
        private val templateIdsLazy = lazy { arrayListOf("10832", "10813", "10814", "10815", "10833") }
        private val categoryIdLazy = lazy { "10020292" }

        fun createInstance(): GiftPackDialog {
            return GiftPackDialog()
        }

        fun getTemplateIds(): ArrayList<String> {
            return templateIdsLazy.value
        }

        fun getCategoryId(): String {
            return categoryIdLazy.value
        }

    }

    /**
     * This value is sent with every statistics event. It stays null if setSource is never called.
     */
    private var source: String? = null

    /**
     * A null or empty value is replaced with "gift_notification", so callers can pass through a
     * missing source without checking it first.
     */
    fun setSource(source: String?) {
        this.source = source
        if (TextUtils.isEmpty(this.source)) {
            this.source = "gift_notification"
        }
    }

    private val permissionUtilsLazy = lazy { PermissionChecker() }
    private fun getPermissionUtils() = permissionUtilsLazy.value

    /**
     * This holds the animator that last scaled a tab up. The next tab change reverses it, so the
     * previous tab shrinks back to its normal size.
     */
    private var scaleAnimator: ValueAnimator? = null
    /**
     * Tabs animate from 1.0 (normal size) to 1.6 when they are selected.
     */
    private val scaleRange: Pair<Float, Float> = Pair(1.0f, 1.6f)


    /**
     * This is the tab that is currently highlighted, together with its title. animateSelectedTab
     * uses them to undo that highlight before highlighting a new tab.
     */
    private var selectedDayView: View? = null
    private var dayTitleView: TextView? = null

    /**
     * The window has to be configured here, before the content is inflated, so that the title
     * feature and the layout attributes take effect. If the dialog has no window, the method
     * returns null and no content view is created.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The 30dp side padding with MATCH_PARENT width keeps the card inset from the screen
        // edges. The transparent background lets the layout draw its own shape.
        dialog?.window?.also { window ->
            window.decorView.setPadding(
                ScreenUtils.dpToPx(CameraApp.getAppContext(), 30f), 0,
                ScreenUtils.dpToPx(CameraApp.getAppContext(), 30f), 0
            )
            val layoutParams = window.attributes
            layoutParams.windowAnimations = R.style.Animation_Design_BottomSheetDialog
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.CENTER
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.attributes = layoutParams
            // The dialog is not cancelable and ignores touches outside it, so tapping ivClose is
            // the only way the user can dismiss it.
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
        } ?: return null
        return inflater.inflate(com.ptu.photoeditor.R.layout.dialog_gift_pack, container, false)
    }

    /**
     * This moves the highlight from selectedDayView to newSelectedView. The old tab is restored
     * and shrunk, and the new tab gets a gradient background, a white title and an overshooting
     * scale-up.
     */
    @SuppressLint("ResourceType")
    private fun animateSelectedTab(newSelectedView: View, newTitle: TextView) {
        // If the fragment is detached or the activity is finishing, the method does nothing.
        if (context != null && activity?.isFinishing != true && activity?.isDestroyed != true) {

            // Selecting the tab that is already selected returns early, so the same tab is never
            // scaled up twice.
            if (newSelectedView == selectedDayView) return

            selectedDayView?.background = ContextCompat.getDrawable(
                context ?: CameraApp.getAppContext(),
                R.color.transparent
            )
            dayTitleView?.setTextColor(
                ContextCompat.getColor(
                    context ?: CameraApp.getAppContext(),
                    com.ptu.photoeditor.R.color.color_545454
                )
            )

            // Reversing the old animator plays it from 1.6 back to 1.0 in 50 ms. Its update
            // listener still targets the previous tab, so that tab shrinks back.
            scaleAnimator?.apply {
                duration = 50
                interpolator = LinearInterpolator()
                reverse()
            }

            newSelectedView.background = ContextCompat.getDrawable(
                context ?: CameraApp.getAppContext(),
                com.ptu.photoeditor.R.drawable.background_gradient_c356ff_ff074c
            )

            val centerY = newSelectedView.y + newSelectedView.height / 2
            val targetScale = scaleRange.second
            val startScale = scaleRange.first

            newTitle.setTextColor(
                ContextCompat.getColor(
                    context ?: CameraApp.getAppContext(),
                    com.ptu.photoeditor.R.color.white
                )
            )

            // This animator is stored so that the next call can reverse it. With
            // OvershootInterpolator(3f) the scale passes 1.6 briefly before it settles there.
            scaleAnimator = ValueAnimator.ofFloat(scaleRange.first, scaleRange.second).apply {
                duration = 200
                interpolator = OvershootInterpolator(3f)
                addUpdateListener { animation ->
                    val scale = animation.animatedValue as Float
                    newSelectedView.scaleX = scale
                    newSelectedView.scaleY = scale
                }
                start()
            }

            // The new tab and title are recorded last, so the next call knows which views to
            // restore.
            selectedDayView = newSelectedView
            dayTitleView = newTitle
        }
    }


    /**
     * This colours the four connector segments between the three day nodes from the received
     * count. A segment is highlighted with color_ff2d67 once the gift on its left has been
     * claimed. Otherwise it uses the ugc_report_info_item_hint colour.
     */
    private fun showDayIndicators() {
        if (context == null || activity?.isFinishing == true || activity?.isDestroyed == true) return

        val context = requireContext()
        val giftHelper = GiftPackHelper

        // A negative count would fall into the else branch, just as any count of 2 or more does.
        val receiveCount = giftHelper.getAlreadyReceiveCount(context)

        when (receiveCount) {
            0 -> {
                // No days claimed yet
                view?.findViewById<View>(com.fennomex.camera.lite.R.id.processDay1Right)?.background =
                    ContextCompat.getDrawable(context, com.ptu.photoeditor.R.color.ugc_report_info_item_hint)

                view?.findViewById<View>(com.fennomex.camera.lite.R.id.processDay2Left)?.background =
                    ContextCompat.getDrawable(context, com.ptu.photoeditor.R.color.ugc_report_info_item_hint)

                view?.findViewById<View>(com.fennomex.camera.lite.R.id.processDay2Right)?.background =
                    ContextCompat.getDrawable(context, com.ptu.photoeditor.R.color.ugc_report_info_item_hint)

                view?.findViewById<View>(com.fennomex.camera.lite.R.id.processDay3Left)?.background =
                    ContextCompat.getDrawable(context, com.ptu.photoeditor.R.color.ugc_report_info_item_hint)
            }

            // With one gift received, only the two segments between day 1 and day 2 are
            // highlighted.
            1 -> {
                // Day 1 claimed, Day 2 and 3 still locked
                view?.findViewById<View>(com.fennomex.camera.lite.R.id.processDay1Right)?.background =
                    ContextCompat.getDrawable(context, com.camera.menu.R.color.color_ff2d67)

                view?.findViewById<View>(com.fennomex.camera.lite.R.id.processDay2Left)?.background =
                    ContextCompat.getDrawable(context, com.camera.menu.R.color.color_ff2d67)

                view?.findViewById<View>(com.fennomex.camera.lite.R.id.processDay2Right)?.background =
                    ContextCompat.getDrawable(context, com.ptu.photoeditor.R.color.ugc_report_info_item_hint)

                view?.findViewById<View>(com.fennomex.camera.lite.R.id.processDay3Left)?.background =
                    ContextCompat.getDrawable(context, com.ptu.photoeditor.R.color.ugc_report_info_item_hint)
            }

            else -> {  // 2 or more days claimed
                // From two gifts received upward, every segment is highlighted. The day-3 gift has
                // no connector after it, so a count of 3 looks the same as a count of 2.
                view?.findViewById<View>(com.fennomex.camera.lite.R.id.processDay1Right)?.background =
                    ContextCompat.getDrawable(context, com.camera.menu.R.color.color_ff2d67)

                view?.findViewById<View>(com.fennomex.camera.lite.R.id.processDay2Left)?.background =
                    ContextCompat.getDrawable(context, com.camera.menu.R.color.color_ff2d67)

                view?.findViewById<View>(com.fennomex.camera.lite.R.id.processDay2Right)?.background =
                    ContextCompat.getDrawable(context, com.camera.menu.R.color.color_ff2d67)

                view?.findViewById<View>(com.fennomex.camera.lite.R.id.processDay3Left)?.background =
                    ContextCompat.getDrawable(context, com.camera.menu.R.color.color_ff2d67)
            }
        }
    }

    /**
     * This sets the icon, text and background of the claim button for page `day` by comparing the
     * page with the unlocked day index and the received count. It is called on every page change,
     * after a reward is earned, and by DayTabScroller.
     */
    private fun updateUIForDay(day: Int) {
        if (activity?.isFinishing == true || activity?.isDestroyed == true) return
        val currentTime = System.currentTimeMillis()
        val giftHelper = GiftPackHelper
        val applicationContext = context?.applicationContext ?: CameraApp.getAppContext()
     
        val currentDay = giftHelper.getDayIndex(applicationContext)
        val alreadyReceive = giftHelper.getAlreadyReceiveCount(applicationContext)
        
        // A future page shows a countdown to the start of its unlock day. For example, if the day
        // index is 0 and the page is 2, the target is the day start of now plus two days, and the
        // button shows the remaining time on a disabled-style background.
        if (day > currentDay) {
            val targetTime = DayTimeUtils.getDayStartTime(currentTime + (day - currentDay) * 86400000)
            val difference = targetTime - currentTime

            view?.findViewById<ImageView>(com.fennomex.camera.lite.R.id.ivGet)?.visibility = View.GONE
            view?.findViewById<TextView>(com.fennomex.camera.lite.R.id.tvGet)?.text = formatCountdown(difference)
            view?.findViewById<RelativeLayout>(com.fennomex.camera.lite.R.id.rlGet)?.background = 
                ContextCompat.getDrawable(applicationContext, com.ptu.photoeditor.R.drawable.rectangle_d8d8d8_1000dp)
        } else if (day <= currentDay) {
            // alreadyReceive <= day means the gift for this page, or an earlier one, is still
            // unclaimed. The button offers "claim now" in both cases, and the click handler later
            // sends the user to the first unclaimed page.
            if (alreadyReceive <= day) {
                view?.findViewById<ImageView>(com.fennomex.camera.lite.R.id.ivGet)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(com.fennomex.camera.lite.R.id.ivGet)?.setImageResource(com.ptu.photoeditor.R.drawable.icon_gift_receive)
                view?.findViewById<TextView>(com.fennomex.camera.lite.R.id.tvGet)?.text = getString(com.ptu.photoeditor.R.string.gift_claim_now)
                view?.findViewById<RelativeLayout>(com.fennomex.camera.lite.R.id.rlGet)?.background =
                    ContextCompat.getDrawable(applicationContext, com.ptu.photoeditor.R.drawable.rectangle_gradient_c356ff_ff074c)
            } else {
                // From here on the gift for this page has been claimed. Page 0 gets "click to
                // view" with an ok icon, because tapping it then opens the template deep link.
                // Pages 1 and 2 show "received" on the disabled-style background.
                view?.findViewById<ImageView>(com.fennomex.camera.lite.R.id.ivGet)?.visibility = View.GONE
                if (day == 0) {
                    view?.findViewById<TextView>(com.fennomex.camera.lite.R.id.tvGet)?.text =
                        getString(com.ptu.photoeditor.R.string.click_to_view)
                    view?.findViewById<RelativeLayout>(com.fennomex.camera.lite.R.id.rlGet)?.background =
                        ContextCompat.getDrawable(applicationContext, R.drawable.rectangle_ff2d67_50dp) 
  
                    view?.findViewById<ImageView>(com.fennomex.camera.lite.R.id.ivGet)?.visibility = View.VISIBLE
                    view?.findViewById<ImageView>(com.fennomex.camera.lite.R.id.ivGet)?.setImageResource(com.ptu.photoeditor.R.drawable.common_icon_ok2)
                } else {
                    view?.findViewById<TextView>(com.fennomex.camera.lite.R.id.tvGet)?.text =
                        getString(com.ptu.photoeditor.R.string.received)
                    view?.findViewById<RelativeLayout>(com.fennomex.camera.lite.R.id.rlGet)?.background =
                        ContextCompat.getDrawable(applicationContext, com.ptu.photoeditor.R.drawable.rectangle_d8d8d8_1000dp)
                }
            }
        }
    }
   
    /**
     * This splits a millisecond duration into days, hours and minutes, and pads each one to two
     * digits. For example, 90,061,000 ms gives 1 day, 1 hour and 1 minute, so the result is "01
     * <day> 01:01 <later>".
     */
    private fun formatCountdown(duration: Long): String {
        val days = duration / (1000 * 60 * 60 * 24)
        val hours = (duration % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)
        var minutes = (duration % (1000 * 60 * 60)) / (1000 * 60)
        // Anything under a minute would show as 00 00:00. The minimum is raised to one minute so
        // the countdown never reads as already expired.
        if (days == 0L && hours == 0L && minutes == 0L) {
            minutes = 1
        }
        // Values of 10 and above are shown unpadded, so a three-digit day count would appear in
        // full.
        val dayStr = if (days > 9) days.toString() else "0$days"
        val hourStr = if (hours > 9) hours.toString() else "0$hours"
        val minuteStr = if (minutes > 9) minutes.toString() else "0$minutes"
        return "$dayStr ${getString(com.ptu.photoeditor.R.string.day)} $hourStr:$minuteStr ${getString(com.ptu.photoeditor.R.string.gift_later)}"
    }

    /**
     * The rewarded ad is preloaded only while fewer than three gifts have been received, since
     * once all three are claimed no claim can need an ad.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (GiftPackHelper.getAlreadyReceiveCount(CameraApp.getAppContext()) < 3) {
            preloadRewardedAd()
        }
    }

    /**
     * This wires the close button, the claim button, the three day tabs and the pager listener. It
     * then sets up the adapter and the bottom nav, and posts DayTabScroller to select the right
     * page once layout has run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(com.fennomex.camera.lite.R.id.ivClose)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        
        // The claim button branches on the page being viewed, the unlocked day index and the
        // received count. The ClickUtils check drops clicks that come too close together.
        requireView().findViewById<RelativeLayout>(com.fennomex.camera.lite.R.id.rlGet)?.setOnClickListener {
            if (context == null || !ClickUtils.isValidClick()) return@setOnClickListener
            if (activity?.isFinishing == true || activity?.isDestroyed == true) return@setOnClickListener
            // currentDay here is the pager's page index, not the unlocked day index.
            val currentDay = requireView().findViewById<ViewPager>(com.fennomex.camera.lite.R.id.view_pager).currentItem
            val giftHelper = GiftPackHelper
            val applicationContext = context?.applicationContext ?: CameraApp.getAppContext()
          
            val currentDayIndex = giftHelper.getDayIndex(applicationContext)
            val alreadyReceive = giftHelper.getAlreadyReceiveCount(applicationContext)

                // This branch only runs when the viewed page is already unlocked. Pages beyond the
                // day index only log "gift_button_other".
                if (currentDay <= currentDayIndex) {
                    // The page is the next gift in order, so it can be claimed. Each page logs its
                    // own event name, and the event for page 2 also covers any index above 2.
                    if (alreadyReceive == currentDay) {
                        val eventName = if (currentDay == 0) {
                            "gift_button_1"
                        } else if (currentDay == 1) {
                            "gift_button_2"
                        } else {
                            "gift_button_3"
                        }
                        StatisticsEvents.trackTypedEvent(
                            eventName,
                            source,
                            giftHelper.getDayKey(context ?: CameraApp.getAppContext())
                        )
                        // The day-2 gift first goes through the permission check. If
                        // requestIfNeeded returns true, the click stops here and no ad is shown,
                        // so the user has to tap the button again.
                        if (currentDay == 1) {
                            if (getPermissionUtils().requestIfNeeded(
                                    activity,
                                    "gift_pack",
                                    false
                                )
                            ) {
                                return@setOnClickListener
                            }
                        }
                    
                        showAdForDay(currentDay)
                    } else if (alreadyReceive < currentDay) {
                        // An earlier gift is unclaimed. For example, with one gift received and
                        // page 2 viewed, the pager jumps to page 1 and the toast shows day 2,
                        // because alreadyReceive + 1 turns the index into a 1-based day number.
                        requireView().findViewById<ViewPager>(com.fennomex.camera.lite.R.id.view_pager)?.setCurrentItem(alreadyReceive, true)
                
                        ToastUtils2.show(
                            context ?: CameraApp.getAppContext(),
                            getString(com.ptu.photoeditor.R.string.gift_receive_toast, alreadyReceive + 1)
                        )
                        StatisticsEvents.trackTypedEvent(
                            "gift_button_other",
                            source,
                            giftHelper.getDayKey(context ?: CameraApp.getAppContext())
                        )
                        
                    } else if (currentDay == 0 && alreadyReceive > currentDay) {
                    
                        // Only page 0 leads anywhere after it has been claimed. Claimed pages 1
                        // and 2 match no branch, so tapping them does nothing.
                        openTemplateDetail()
                        StatisticsEvents.trackTypedEvent(
                            "gift_button",
                            source,
                            giftHelper.getDayKey(context ?: CameraApp.getAppContext())
                        )
                    }
                } else {
                    StatisticsEvents.trackTypedEvent(
                        "gift_button_other",
                        source,
                        giftHelper.getDayKey(context ?: CameraApp.getAppContext())
                    )
                 
                }
        }
        
        requireView().findViewById<ConstraintLayout>(com.fennomex.camera.lite.R.id.flDay1)?.setOnClickListener {
            requireView().findViewById<ViewPager>(com.fennomex.camera.lite.R.id.view_pager)?.setCurrentItem(0)
        }
        
        requireView().findViewById<ConstraintLayout>(com.fennomex.camera.lite.R.id.flDay2)?.setOnClickListener {
            requireView().findViewById<ViewPager>(com.fennomex.camera.lite.R.id.view_pager)?.setCurrentItem(1)
        }
        
        requireView().findViewById<ConstraintLayout>(com.fennomex.camera.lite.R.id.flDay3)?.setOnClickListener {
            requireView().findViewById<ViewPager>(com.fennomex.camera.lite.R.id.view_pager)?.setCurrentItem(2)
        }
     
        // With three pages, a limit of 3 keeps every page attached while the user swipes.
        requireView().findViewById<ViewPager>(com.fennomex.camera.lite.R.id.view_pager)?.offscreenPageLimit = 3
        
        requireView().findViewById<ViewPager>(com.fennomex.camera.lite.R.id.view_pager)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            } 
            // On each page change, the matching tab is highlighted and the claim button is redrawn
            // for that page. A position outside 0 to 2 only redraws the button.
            override fun onPageSelected(position: Int) {
             
                when (position) {
                    0 -> animateSelectedTab(
                        requireView().findViewById(com.fennomex.camera.lite.R.id.view_day1),
                        requireView().findViewById(com.fennomex.camera.lite.R.id.tvDay1)
                    )
                    1 -> animateSelectedTab(
                        requireView().findViewById(com.fennomex.camera.lite.R.id.view_day2),
                        requireView().findViewById(com.fennomex.camera.lite.R.id.tvDay2)
                    )
                    2 -> animateSelectedTab(
                        requireView().findViewById(com.fennomex.camera.lite.R.id.view_day3),
                        requireView().findViewById(com.fennomex.camera.lite.R.id.tvDay3)
                    )
                }
            
                updateUIForDay(position)
            }
            override fun onPageScrollStateChanged(state: Int) {
           
            }
        })
  
        // The three page fragments are built here, in order, and pages 0, 1 and 2 correspond to
        // days 1, 2 and 3.
        val listFragment = arrayListOf<Fragment>(
            GiftPackPageFragment.newInstance(com.ptu.photoeditor.R.drawable.icon_giftpack_img1,
                GiftPackHelper.giftPackImgDay1, com.ptu.photoeditor.R.drawable.icon_gift_day1,
                getString(com.ptu.photoeditor.R.string.gift_title_day1)), GiftPackPageFragment.newInstance(com.ptu.photoeditor.R.drawable.icon_giftpack_img2,
                GiftPackHelper.giftPackImgDay2, com.ptu.photoeditor.R.drawable.icon_gift_day2,
                getString(com.ptu.photoeditor.R.string.gift_title_day2)), GiftPackPageFragment.newInstance(com.ptu.photoeditor.R.drawable.icon_giftpack_img3,
                GiftPackHelper.giftPackImgDay3, R.drawable.icon_subcription_white,
                getString(com.ptu.photoeditor.R.string.gift_title_day3))
        )

        requireView().findViewById<ViewPager>(com.fennomex.camera.lite.R.id.view_pager)?.adapter = GiftPagerAdapter(childFragmentManager, listFragment)
        val bottomNav = requireView().findViewById<BottomNavLayout>(com.fennomex.camera.lite.R.id.bottomNav)

        if (bottomNav != null) {
            // bottomNavHeight overrides the height only when it is non-zero. Otherwise the layout
            // height is kept.
            if (bottomNavHeight != 0) {
                bottomNav.layoutParams.height = bottomNavHeight
            }
            bottomNav.addItemView(requireView().findViewById(com.fennomex.camera.lite.R.id.view_day1))
            bottomNav.addItemView(requireView().findViewById(com.fennomex.camera.lite.R.id.view_day2))
            bottomNav.addItemView(requireView().findViewById(com.fennomex.camera.lite.R.id.view_day3))

            // Posting to bottomNav defers the first page selection until after layout, so the
            // views it measures and scales already have sizes.
            bottomNav.post(DayTabScroller(bottomNav, this))
        }

        // EmptyShowListener replaces any earlier show listener with one that does nothing.
        dialog?.setOnShowListener(EmptyShowListener)

        // One "gift_window" event is logged each time the view is created.
        StatisticsEvents.trackTypedEvent("gift_window", source, GiftPackHelper.getDayKey(context ?: CameraApp.getAppContext()))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    /**
     * This sets DialogFragment's private mDismissed and mShownByMe flags through reflection, as
     * the stock show() would. It then commits with allowing state loss, so showing the dialog
     * after the host saved its state does not throw. If a field is missing, the error is printed
     * and the fragment is still added.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val dismissedField = javaClass.superclass?.getDeclaredField("mDismissed")
            val shownByMeField = javaClass.superclass?.getDeclaredField("mShownByMe")
            dismissedField?.isAccessible = true
            shownByMeField?.isAccessible = true
            dismissedField?.setBoolean(this, false)
            shownByMeField?.setBoolean(this, true)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        val ft = manager.beginTransaction()
        ft?.add(this, tag)
        ft?.commitAllowingStateLoss()
    }

    /**
     * This builds a "template_detail" deep link from the category id, a fixed title and the first
     * template id, navigates to it, and then dismisses the dialog.
     */
    private fun openTemplateDetail() {
        if (context == null || activity?.isFinishing == true || activity?.isDestroyed == true) return
        val url = DeepLinkNavigator.buildUri("template_detail").buildUpon().appendQueryParameter("extra_id", getCategoryId())
            .appendQueryParameter("extra_title", "Invisible Me")
            .appendQueryParameter("selected", getTemplateIds()[0])
            .build().toString()
        DeepLinkNavigator.navigate(url, context!!)
        dismissAllowingStateLoss()
    }

    /**
     * This shows a loading dialog, loads the rewarded ad for the given day, and grants that day's
     * gift when the reward callback arrives.
     */
    private fun showAdForDay(day: Int) {
        if (context == null || activity?.isFinishing == true || activity?.isDestroyed == true) return
        // A fresh listener is set on every call, and it captures `day`, so the reward granted
        // always matches the page that was tapped.
        val manager = RewardAdManager2.getInstance(context!!).apply {
            setListener(object : RewardAdManager2.RewardAdListener {
                override fun onAdLoaded() {}

                // A no-network toast is shown only when the error code is "1002". Every error
                // dismisses the loading dialog.
                override fun onAdError(errorCode: AdError) {
                    if ("1002" == errorCode.code) {
                        ToastUtils2.show(
                            context ?: CameraApp.getAppContext(),
                            R.string.no_network
                        )
                    }
                    DialogHelper.dismissDialog(loadingDialog)
                }

                // The dismiss listener is cleared before dismissing, so hiding the loading dialog
                // when the ad appears does not call AdDismissListener and release the manager
                // during playback.
                override fun onAdImpression() {
                    // Dismiss the loading dialog
                    loadingDialog?.setOnDismissListener(null)
                    DialogHelper.dismissDialog(loadingDialog)
                }

                override fun onRewardEarned() {
                    val currentTime = System.currentTimeMillis()
        
                    // A second reward callback within 10 seconds of the last accepted one is
                    // dropped, so one ad cannot grant the gift or raise the count twice.
                    if (currentTime - lastAdShowTime < 10000) {
                        return
                    }
                    lastAdShowTime = currentTime
                    when (day) {
                        0 -> {lockResources(getTemplateIds())}
                        // The day-2 reward adds 10 uses. When the store is available they go to
                        // FaceApiTimesStore. Otherwise they go to the "key_use_face_api_times"
                        // switch, which starts from the remote default resolved from 5.
                        1 -> {
                            if (FileUtils2.isStoreAvailable()) {
                                val base = FaceApiTimesStore.getUseTimes()
                                FaceApiTimesStore.saveUseTimes(base + 10)
                            } else {
                                val base = FeatureSwitch.getInt(
                                    "key_use_face_api_times",
                                    RemoteConfig.resolveDefaultTimes(5)
                                )
                                FeatureSwitch.putInt(
                                    "key_use_face_api_times",
                                    base + 10
                                )
                            }
                        }
                        // The day-3 reward only records a reward date through SubscribePrefs.
                        2 -> {
                            SubscribePrefs.markSubscribeRewardDate(context ?: CameraApp.getAppContext())
                        }
                    }
            
                    // The count is raised once for every accepted reward, whichever day the reward
                    // was for. updateUIForDay and showDayIndicators rely on this count.
                    GiftPackHelper.incrementReceiveCount(context ?: CameraApp.getAppContext())
                    // After a 300 ms delay, the loading dialog is closed and the button and
                    // connectors are redrawn from the new count. The redraw only happens while the
                    // view and rlGet still exist.
                    view?.findViewById<RelativeLayout>(com.fennomex.camera.lite.R.id.rlGet)?.postDelayed(
                        Runnable {
                            DialogHelper.dismissDialog(loadingDialog)
                            updateUIForDay(day)
                            showDayIndicators()
                        },
                        300
                    )
                }

                override fun onAdClosed() {}

                override fun onLoadFailed(adErrorCode: AdError) {
                    ToastUtils2.show(
                        context ?: CameraApp.getAppContext(),
                        R.string.store_load_failed
                    )
                    DialogHelper.dismissDialog(loadingDialog)
                }
            })
            // The loading dialog is created once per fragment instance and then reused. Because it
            // is cancelable, a user who backs out during loading fires AdDismissListener, which
            // releases the ad manager.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(context)
                loadingDialog?.setCancelable(true)
                loadingDialog?.setOnDismissListener(AdDismissListener(this@apply))
            }
            DialogHelper.showDialog(loadingDialog)
            // Each day has its own ad placement id. Any other value falls back to the day-1 id.
            val adPosId = when (day) {
                0 -> "QuanoDor2_GiftResDay1_Reward_VC111"
                1 -> "QuanoDor2_GiftResDay2_Reward_VC111"
                2 -> "QuanoDor2_GiftResDay3_Reward_VC111"
                else -> "QuanoDor2_GiftResDay1_Reward_VC111"
            }
            loadRewardAd(adPosId)
        }
    }

    private var loadingDialog: LoadingDialog? = null

    private var lastAdShowTime = 0L

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The adapter hands back the fragments built in onViewCreated by position. The page count is
     * the list size.
     */
    class GiftPagerAdapter(fm: FragmentManager, private val mData: List<Fragment>) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return mData[position]
        }

        override fun getCount(): Int {
            return mData.size
        }
    }

    /**
     * This runs once after layout. It draws the connectors and moves the pager and tab highlight
     * to the unlocked day index, clamped to 2, so an index of 5 still selects the third tab.
     */
    private class DayTabScroller(
        private val bottomNav: BottomNavLayout,
        private val dialog: GiftPackDialog
    ) : Runnable {
        override fun run() {
            dialog.showDayIndicators()
            val day = GiftPackHelper.getDayIndex(bottomNav.context ?: CameraApp.getAppContext())
            // receiveCount holds the clamped day index, not the number of gifts received.
            val receiveCount = if (day > 2) 2 else day
      
            val targetView = dialog.view?.findViewById<View>(
                when (receiveCount) {
                    0 -> com.fennomex.camera.lite.R.id.view_day1
                    1 -> com.fennomex.camera.lite.R.id.view_day2
                    else -> com.fennomex.camera.lite.R.id.view_day3
                }
            )
            val titleView = dialog.view?.findViewById<TextView>(
                when (receiveCount) {
                    0 -> com.fennomex.camera.lite.R.id.tvDay1
                    1 -> com.fennomex.camera.lite.R.id.tvDay2
                    else -> com.fennomex.camera.lite.R.id.tvDay3
                }
            )
          
            // updateUIForDay is called directly because setCurrentItem does not fire
            // onPageSelected when the pager already shows that page, as it does for index 0 at
            // startup.
            dialog.updateUIForDay(receiveCount)
            dialog.view?.findViewById<ViewPager>(com.fennomex.camera.lite.R.id.view_pager)?.setCurrentItem(receiveCount)

            // The tab highlight is applied 200 ms later from the title view, by calling
            // animateSelectedTab directly.
            titleView?.postDelayed(
                Runnable {
                    dialog.animateSelectedTab(targetView!!, titleView)
                }, 200
            )
        }
    }

    /**
     * This listener has an empty onShow.
     */
    private object EmptyShowListener : DialogInterface.OnShowListener {
        override fun onShow(di: DialogInterface) {

        }
    }

    /**
     * When the loading dialog is dismissed, the ad manager passed in is released.
     */
    private class AdDismissListener(private val rewardAdManager: RewardAdManager2) : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface) {
            rewardAdManager.release()
        }
    }
}
