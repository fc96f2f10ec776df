/*
 * Shows user lists in a ViewPager. With dataType 3 there is a single list built with the artifact
 * and material ids; otherwise there are two tabs, followers at index 0 and following at index 1.
 * Intent extras are read first. The signed-in account then fills any count left at -1 and a blank
 * user id, and only then are the tab titles and fragments built, because they use these values. A
 * fragment requests its users when its page is selected, or through a delayed start-up step for
 * the first page. Activity results are forwarded to every list fragment.
 */
package defPackage

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.account.UserInfo
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.square.R
import app.square.user.UserListFragment
import app.square.user.UserListFragmentFactory

class UserContainerActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    /**
     * -1 means the intent did not pass the count; loadAccountInfo then fills it from the account.
     */
    private var followers = -1
    private var followings = -1
    private var userAccount: UserInfo? = null
    private var dataType = -1

    private var artifactId = -1L
    private var materialId = -1L
    private val fragments = ArrayList<UserListFragment>()
    private val tabTitles = ArrayList<String>()
    private var userId = ""
    override fun getLayoutId() = R.layout.square_user_container

    override fun onCreate(savedInstanceState: Bundle?) {
        // drop the saved fragment state so the pages are created anew
        savedInstanceState?.putParcelable("android:support:fragments", null)
        super.onCreate(savedInstanceState)
        readIntentExtras()
        initTitleBar()
        loadAccountInfo()
        // Any other value, including -1 when the extra is missing, shows the tab strip and builds
        // both tabs.
        if (dataType != 3) {
            findViewById<TabLayout>(R.id.tab_layout).run {
                visibility = android.view.View.VISIBLE
            }
            findViewById<View>(R.id.view_line).run {
                visibility = android.view.View.VISIBLE
            }
            initTabs()
        } else {
            // No title is added for this page, so the adapter returns an empty title for it.
            fragments.add(UserListFragmentFactory.newInstance(3, userId, artifactId, materialId))
        }
        initViewPager()
    }

    private fun readIntentExtras() {
        dataType = intent.getIntExtra("dataType", -1)
        userId = intent.getStringExtra("userId") ?: ""
        artifactId = intent.getLongExtra("artifactId", -1)
        materialId = intent.getLongExtra("materialId", -1)
        followers = intent.getIntExtra("followers", -1)
        followings = intent.getIntExtra("followings", -1)
    }

    private fun initTitleBar() {
        findViewById<CommonTitleBar>(R.id.title_bar).setBackClickListener { finish() }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // blank
    }

    override fun onPageSelected(position: Int) {
        // position indexes the fragments list, which holds one or two entries depending on
        // dataType.
        fragments[position].requestUsers()
    }

    override fun onPageScrollStateChanged(state: Int) {
        // blank
    }

    /**
     * Type 1 rewrites the followers tab at index 0, and type 2 rewrites the following tab at index
     * 1. For example, type 1 with count 12 gives "12 " plus the followers label. Other types, and
     * a missing tab, change nothing.
     */
    fun updateCount(type: Int, count: Int) {
        if (type == 1) {
            followers = count
            val tab = findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)
            if (tab != null) {
                tab.text = followers.toString() + " " + resources.getString(R.string.square_followers)
            }
        } else if (type == 2) {
            followings = count
            val tab = findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)
            if (tab != null) {
                tab.text = followings.toString() + " " + resources.getString(R.string.square_following)
            }
        }
    }

    private fun loadAccountInfo() {
        userAccount = AccountManager2.getUserInfo()
        if (followers == -1) {
            // Without an account, the counts fall back to 0.
            followers = userAccount?.followers ?: 0
        }
        if (followings == -1) {
            followings = userAccount?.following ?: 0
        }
        if (userId.isBlank()) {
            // Without an account, the user id stays blank.
            userId = userAccount?.userSupa ?: ""
        }
    }

    private fun initViewPager() {
        findViewById<ViewPager>(R.id.vp_user_container).run {
            adapter = UserPagerAdapter(fragments, tabTitles, supportFragmentManager)
        }
        findViewById<TabLayout>(R.id.tab_layout).run { setupWithViewPager(this@UserContainerActivity.findViewById(R.id.vp_user_container)) }
        findViewById<ViewPager>(R.id.vp_user_container).addOnPageChangeListener(this)
        // Runs 50 ms after the pager is wired. For dataType 2, the pager moves to page 1, and
        // onPageSelected then loads the following list. Any other type, including the single list,
        // loads the first fragment directly.
        findViewById<ViewPager>(R.id.vp_user_container).postDelayed(Runnable {
            if (dataType == 2) {
                findViewById<ViewPager>(R.id.vp_user_container).currentItem = 1
            } else {
                fragments[0].requestUsers()
            }
        }, 50L)
    }

    private fun initTabs() {
        tabTitles.add(followers.toString() + " " + resources.getString(R.string.square_followers))
        tabTitles.add(followings.toString() + " " + resources.getString(R.string.square_following))
        // The fragments are created in the same order as the titles above, so index 0 is followers
        // and index 1 is following.
        fragments.add(UserListFragmentFactory.newInstance(1, userId))
        fragments.add(UserListFragmentFactory.newInstance(2, userId))
    }

    private class UserPagerAdapter(private val fragments: ArrayList<UserListFragment>, private val titles: ArrayList<String>, fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(i: Int): Fragment {
            return getFragment(i)
        }

        override fun getPageTitle(i: Int): CharSequence? {
            return getTitle(i)
        }

        fun getFragment(i: Int): UserListFragment {
            return fragments[i]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        fun getTitle(i: Int): String {
            return if (i >= 0 && titles.size > i) titles[i] else ""
        }

        /**
         * Restored pager state is ignored, matching the saved fragment state that onCreate
         * discards.
         */
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
            // blank
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that arrive while the screen is finishing or destroyed are not forwarded.
        if (isFinishing || isDestroyed) {
            return
        }
        val size = fragments.size
        for (i in 0 until size) {
            fragments[i].onActivityResult(requestCode, resultCode, data)
        }
    }
}
