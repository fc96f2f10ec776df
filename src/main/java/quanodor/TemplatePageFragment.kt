/*
 * Hosts a two-page template screen: a ViewPager of two child fragments with tappable tab labels
 * and a slider indicator, plus a floating arc menu whose item taps are handed to MainActivity.
 * onViewCreated runs initViews, initAnimations, initArcMenu and initIndicator in that order, and
 * the indicator takes its page count from the adapter that initViews creates. Opening or closing
 * the menu toggles a background view and the scaling arc view, updates menuOpen and notifies
 * onToggleListener. onStart and onStop time each visible period for statistics, and onDestroyView
 * releases the adapter, its fragments and the listener.
 */
package quanodor

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.camera.menu.R as MenuR
import com.ptu.photoeditor.R
import com.ellevan.edit.R as StoryR
import com.belsaren.quanodor.free.activity.MainActivity
import com.belsaren.quanodor.free.view.ArcMenu
import com.belsaren.quanodor.free.view.ArcView
import com.belsaren.quanodor.free.view.FloatingButton
import com.belsaren.quanodor.free.view.NotNullDelegates
import com.fennomex.camera.base.BaseFragment
import com.fennomex.camera.base.Callback2
import com.fennomex.camera.lite.ad.Ads
import com.fennomex.camera.lite.statistics.StatisticsEvents
import defPackage.MyCenterActivity
import defPackage.TemplateHorizontalFragment as TemplateLatestFragment
import quanodor.TemplateFeedFragment as TemplateHotFragment
import kotlinx.android.synthetic.main.fragment_home_template_new_container.*
import java.lang.reflect.Field

class TemplatePageFragment : BaseFragment(), Callback2 {
    /**
     * Assigned in initArcMenu only when a context is available; the background click listener
     * reads it only at click time, after that assignment.
     */
    private var fab by NotNullDelegates.createDelegate<ArcMenu>()
    /**
     * Told true when the arc menu opens and false when it closes; cleared in onDestroyView.
     */
    private var onToggleListener: ((Boolean) -> Unit)? = null
    /**
     * Set only by the menu's own open and close callbacks, so it can be true only after fab has
     * been built.
     */
    private var menuOpen = false
    /**
     * Timestamp from elapsedRealtime taken in onStart and subtracted in onStop.
     */
    private var startTime = 0L
    private var pagerAdapter: TabFragmentAdapter? = null
    private var arcView: ArcView? = null
    private var showAnimation: ScaleAnimation? = null
    private var hideAnimation: AnimationSet? = null

    fun setOnToggleListener(listener: ((Boolean) -> Unit)?) {
        onToggleListener = listener
    }

    override fun onCreateContent(savedInstanceState: android.os.Bundle?) {
        super.onCreateContent(savedInstanceState)
        setContentView(R.layout.fragment_home_template_new_container)
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initAnimations()
        initArcMenu()
        initIndicator()
    }

    override fun onStart() {
        super.onStart()
        startTime = android.os.SystemClock.elapsedRealtime()
    }

    override fun onStop() {
        super.onStop()
        val cost = android.os.SystemClock.elapsedRealtime() - startTime
        // Negative or over ten-minute spans are reported as 0. For example, 650000 ms exceeds the
        // 600000 ms limit and becomes 0, while 4200 ms is sent unchanged.
        val finalCost = if (cost < 0 || cost > 10 * 60 * 1000L) 0L else cost
        StatisticsEvents.trackStyledAction(
            "template_page",
            "startup",
            duration = finalCost
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter and clears its fragments before the reference is dropped, so the
        // pager no longer holds fragments from the destroyed view.
        vp_template?.adapter = null
        pagerAdapter?.clearFragments()
        pagerAdapter = null
        onToggleListener = null
    }

    /**
     * Forwards execute to both pages that implement Callback2; returns quietly if the view was
     * never set up or has been destroyed.
     */
    override fun execute() {
        val adapter = pagerAdapter ?: return
        // Indexes 0 and 1 require at least two fragments, which createFragments always supplies.
        val fragments = adapter.fragments
        (fragments[0] as? Callback2)?.execute()
        (fragments[1] as? Callback2)?.execute()
    }

    private fun initViews() {
        // 动画视图
        arcView = findView(R.id.arcView)

        // 初始化 Tab 视图
        tv_template_tab_popular?.setOnClickListener { vp_template?.currentItem = 0 }
        tv_template_tab_update?.setOnClickListener { vp_template?.currentItem = 1 }

        ivUserCenter.setOnClickListener { context?.let { MyCenterActivity.start(it, "home_page") } }

        // 初始化 ViewPager
        vp_template?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                indicatorView?.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicatorView?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }


            // Tab styling, analytics and the indicator all follow the selected page, whether it
            // was reached by swiping or by tapping a tab label.
            override fun onPageSelected(position: Int) {
                selectTab(position)
                indicatorView?.onPageSelected(position)
            }
        })

        // 初始化 ViewPagerFragments
        val fragments = createFragments()
        val adapter = TabFragmentAdapter(fragments, childFragmentManager)
        pagerAdapter = adapter
        vp_template?.adapter = adapter
        // When this flag is non-zero the pager opens on the second page instead of the first.
        if (Ads.getEnableLikeTab() != 0) {
            forceSetCurrentItem(vp_template, 1)
        }
        StatisticsEvents.trackTypedEvent("template_page", "template_tab", null)
    }

    private fun initIndicator() {
        val c = context ?: return
        val options = IndicatorOptions()
        options.setIndicatorStyle(4)
        options.setSliderGap(ScreenUtils.dpToPx(c, 4f).toFloat())
        options.setSlideMode(4)
        options.sliderHeight = (resources.getDimensionPixelOffset(StoryR.dimen.dp_4).toFloat())
        options.setSliderColor(ContextCompat.getColor(c, R.color.color_4dff4600), ContextCompat.getColor(c, R.color.color_ffff4600))//背景色和滑块颜色
        options.setSliderWidth(ScreenUtils.dpToPx(c, 4f).toFloat(), ScreenUtils.dpToPx(c, 12f).toFloat())
        // Uses the adapter's page count, which is why initIndicator must run after initViews; with
        // no adapter the count is 0.
        options.setPageSize(pagerAdapter?.count ?: 0)//指示器数量
        options.currentPosition = 0
        indicatorView.setIndicatorOptions(options)
        indicatorView.notifyDataChanged()
    }

    private fun createFragments(): ArrayList<Fragment> {
        // Order sets the page index: position 0 is the hot feed and position 1 the latest list,
        // matching the popular and update tab labels.
        return arrayOf<Fragment>(
            TemplateHotFragment(),
            TemplateLatestFragment()
        ).toCollection(ArrayList())
    }

    /**
     * The selected label gets 19sp text and one color, the other 13sp and a second color; the two
     * positions also send their content-flow event with the last two arguments in swapped order.
     */
    private fun selectTab(position: Int) {
        context ?: return
        when (position) {
            0 -> {
                tv_template_tab_popular?.apply {
                    textSize = 19f
                    setTextColor(ContextCompat.getColor(context, StoryR.color.color_1c190e))
                }

                tv_template_tab_update?.apply {
                    textSize = 13f
                    setTextColor(ContextCompat.getColor(context, StoryR.color.color_801c190e))
                }
                onPopularTabSelected()
                StatisticsEvents.trackContentFlow("home_page", "category",
                    "template")
            }

            1 -> {
                tv_template_tab_popular?.apply {
                    textSize = 13f
                    setTextColor(ContextCompat.getColor(context, StoryR.color.color_801c190e))
                }

                tv_template_tab_update?.apply {
                    textSize = 19f
                    setTextColor(ContextCompat.getColor(context, StoryR.color.color_1c190e))
                }
                onUpdateTabSelected()
                StatisticsEvents.trackContentFlow("home_page", "template",
                    "category")
            }
        }
    }

    /**
     * Writes the pager's current-item field through reflection and notifies the adapter before
     * setting currentItem; if anything in that path throws, it still sets currentItem normally and
     * prints the stack trace.
     */
    private fun forceSetCurrentItem(viewPager: ViewPager, item: Int) {
        try {
            val c: Class<*> = Class.forName("android.support.v4.view.ViewPager")
            val field: Field = c.getDeclaredField("mCurItem")
            field.isAccessible = true
            field.setInt(viewPager, item)
            viewPager.adapter?.notifyDataSetChanged()
            viewPager.currentItem = item
        } catch (e: Exception) {
            viewPager.currentItem = item
            e.printStackTrace()
        }
    }

    private fun onPopularTabSelected() {
    }

    private fun onUpdateTabSelected() {
    }

    private fun initArcMenu() {
        // Tapping the background that covers the screen while the menu is open closes the menu.
        ArcViewBg?.setOnClickListener {
            fab.close()
        }

        val c = context ?: return
        val margin = ScreenUtils.dpToPx(c, 10f)
        // Builds a 50dp button in the bottom-right corner with 10dp margins; its 300ms duration
        // matches the arc view animations and the click delay below.
        fab = ArcMenu.Builder(c)
            .setSize(ScreenUtils.dpToPx(c, 50f))
            .setIcon(R.drawable.icon_floating_add)
            .setIconPadding(ScreenUtils.dpToPx(c, 10f))
            .setPosition(FloatingButton.Position.POSITION_BOTTOM_RIGHT)
            .setHorizontalMargin(margin)
            .setVerticalMargin(margin)
            .setDuration(300L)
            .setBackground(R.drawable.bg_gradient_f9bb17_ff4444)
            .build()
        fab.setToogleListener(object : ArcMenu.OnToggleListener {
            override fun onOpen() {
                // The background appears 200ms after the menu starts opening, while the arc view
                // starts scaling up at once.
                ArcViewBg?.postDelayed({ ArcViewBg.visibility = View.VISIBLE }, 200L)
                arcView?.visibility = View.VISIBLE
                arcView?.startAnimation(showAnimation)
                menuOpen = true
                onToggleListener?.invoke(true)
            }

            override fun onClose() {
                ArcViewBg?.postDelayed({ ArcViewBg.visibility = View.GONE }, 200L)
                // The arc view is not set to GONE here; the hide animation fades it to zero alpha
                // and fillAfter keeps it there.
                arcView?.startAnimation(hideAnimation)
                menuOpen = false
                onToggleListener?.invoke(false)
            }
        })
        // A -90 to 0 degree arc with a 100dp radius fans the items up and left from the
        // bottom-right button.
        fab.setStartAngle(-90)
        fab.setEndAngle(0)
        fab.setRadius(ScreenUtils.dpToPx(c, 100f))
        // Item order sets the index passed to onItemClick: 0 for cutout, 1 for edit, 2 for
        // collage.
        fab.addMenuItem(0, 0, android.R.color.transparent, R.drawable.icon_floating_cutout,
            getString(R.string.ai_cutout))
        fab.addMenuItem(0, 0, android.R.color.transparent, R.drawable.icon_floating_edit,
            getString(MenuR.string.edit))
        fab.addMenuItem(0, 0, android.R.color.transparent, R.drawable.icon_floating_collage,
            getString(StoryR.string.crop_free) + getString(StoryR.string.collage))
        fab.setOnArcMenuItemClickListener(object : ArcMenu.OnArcMenuItemClickListener {
            override fun onItemClick(index: Int, view: View?) {
                // The menu closes first, and the index reaches MainActivity 300ms later, after the
                // close animation; hosts other than MainActivity ignore the tap.
                if (activity is MainActivity) {
                    fab.close()
                    fab.postDelayed({
                        (activity as MainActivity).handleFloatingMenuClick(index)
                    }, 300L)
                }
            }
        })
    }

    /**
     * Returns true only when it closed an open menu, letting the caller tell whether anything was
     * handled.
     */
    fun closeMenuIfOpen(): Boolean {
        if (menuOpen) {
            fab.close()
            return true
        }
        return false
    }

    private fun initAnimations() {
        // Pivots at 1.0 relative to self, the view's bottom-right corner, doubling the view in
        // size; fillAfter keeps it at 2x after the 300ms run.
        showAnimation = ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f).apply {
            fillAfter = true
            duration = 300L
        }

        // Starts from the 2x size left by the show animation and shrinks to 0 around the same
        // corner.
        val hide = ScaleAnimation(2.0f, 0.0f, 2.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f).apply {
            fillAfter = true
            duration = 300L
        }

        val alpha = AlphaAnimation(1.0f, 0.0f)
        // The shared interpolator makes the shrink and fade from 1 to 0 alpha run together over
        // 300ms, and fillAfter leaves the view invisible.
        hideAnimation = AnimationSet(true).apply {
            addAnimation(hide)
            addAnimation(alpha)
            duration = 300L
            fillAfter = true
        }
    }
}
