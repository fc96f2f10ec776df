/*
 * Hosts two ranking pages in a ViewPager tied to a TabLayout, with posts at index 0 and users at
 * index 1, and picks the first page from the launching intent. onCreate reads the permission state
 * and the intent, then fills the parallel titles and fragments lists before wiring the pager,
 * because the adapter reads both lists by index. Each page loads its data when it is selected; on
 * first start a delayed step does this instead. A result for request code 20001 makes both pages
 * reload.
 */
package defPackage

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.square.R
import com.fennomex.camera.lite.square.fragment.RankPostFragment
import app.square.user.RankUserFragment
import com.fennomex.camera.lite.statistics.StatisticsEvents
import quanodor.AccountUtils

class RankActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    /**
     * Captured once in onCreate and compared with the state reported by a later activity result.
     */
    private var permissionGranted = false
    private var formSource: String? = null
    /**
     * Holds the tab requested by the intent for the first onStart log only; onStart resets it to
     * -1.
     */
    private var pendingTab = -1
    private var tabType = -1
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    override fun getLayoutId() = R.layout.square_rank_activity


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionGranted = AccountUtils.isPermissionGranted(applicationContext)
        readIntentExtras()
        initBackButton()
        initTabItems()
        initViewPager()
    }

    private fun readIntentExtras() {
        // getIntExtra returns the -1 default when the extra is missing or was put as another type.
        // A string extra is then parsed instead. For example, "1" as a String gives 1. A missing
        // or unparsable value leaves 0, the posts page.
        tabType = intent.getIntExtra("tabType", -1)

        if (tabType == -1) {
            val tabStr = intent.getStringExtra("tabType")
            tabType = 0
            try {
                tabType = tabStr.toInt()
            } catch (e: Exception) {
            }
        }
        pendingTab = tabType
        formSource = intent.getStringExtra("form_source")
    }

    override fun onStart() {
        super.onStart()
        var tab = pendingTab
        if (tab == -1) {
            // On later starts, the page currently shown in the pager is logged instead of the
            // requested one.
            tab = findViewById<ViewPager>(R.id.vp_rank_container).currentItem
        }

        pendingTab = -1
        // Index 0 is logged as "post"; any other index is logged as "user".
        StatisticsEvents.trackDeepEvent("rank_page", formSource, if (tab == 0) "post" else "user", null)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // blank
    }

    /**
     * Selecting a page triggers its load. The delayed start-up step relies on this to load the
     * user page.
     */
    override fun onPageSelected(position: Int) {
        when (position) {
            0 -> {
                (fragments[0] as? RankPostFragment)?.loadData()
            }
            1 -> {
                (fragments[1] as? RankUserFragment)?.loadData()
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        // blank
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 20001) {
            // Result code 1001 counts as granted; any other code counts as not granted.
            val granted = 1001 == resultCode
            // refresh only when the granted state differs from the one seen at start
            notifyFragmentsChanged(permissionGranted != granted, granted)
        }
    }

    /**
     * The post page gets the new state through updateState before it reloads, so the reload uses
     * that state.
     */
    private fun notifyFragmentsChanged(refresh: Boolean, granted: Boolean) {
        (fragments[0] as? RankPostFragment)?.updateState(refresh, granted)
        (fragments[0] as? RankPostFragment)?.reload()
        (fragments[1] as? RankUserFragment)?.reload()
    }

    private fun initViewPager() {
        findViewById<ViewPager>(R.id.vp_rank_container).run {
            adapter = RankPagerAdapter(fragments, titles, supportFragmentManager)
        }
        findViewById<TabLayout>(R.id.tab_layout).run { setupWithViewPager(this@RankActivity.findViewById(R.id.vp_rank_container)) }
        findViewById<ViewPager>(R.id.vp_rank_container).addOnPageChangeListener(this)
        // Runs 50 ms after the pager is wired. For tab 0, the post page loads directly. For any
        // other value, the pager moves to page 1, and onPageSelected then loads the users.
        findViewById<ViewPager>(R.id.vp_rank_container).postDelayed({
            if (tabType == 0) {
                (fragments[0] as? RankPostFragment)?.loadData()
            } else {
                findViewById<ViewPager>(R.id.vp_rank_container).currentItem = 1
            }
        }, 50L)
    }

    private fun initBackButton() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
    }

    private fun initTabItems() {
        titles.add("Post rank")
        titles.add("User rank")
        // Reuses a fragment the fragment manager already holds after recreation, so no second copy
        // is created.
        fragments.add(supportFragmentManager.fragments.filterIsInstance<RankPostFragment>().firstOrNull() ?: RankPostFragment())
        fragments.add(supportFragmentManager.fragments.filterIsInstance<RankUserFragment>().firstOrNull() ?: RankUserFragment())
    }

    private class RankPagerAdapter(private val fragments: ArrayList<Fragment>, private val titles: ArrayList<String>, fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getPageTitle(i: Int): CharSequence? {
            return getTitle(i)
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        fun getTitle(i: Int): String {
            // Indexes outside the titles list yield an empty title.
            return if (i >= 0 && titles.size > i) titles[i] else ""
        }

    }
}
