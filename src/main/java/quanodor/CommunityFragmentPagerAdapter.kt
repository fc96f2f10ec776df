/*
 * Serves a fixed list of title and fragment pairs to a ViewPager: each index yields that pair's
 * title and the same fragment instance, and only the page on screen is moved to the resumed state.
 */
package quanodor

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

@Suppress("DEPRECATION")
class CommunityFragmentPagerAdapter(
    fragmentManager: FragmentManager,
    dataList: List<Pair<String, Fragment>>
) : FragmentStatePagerAdapter(
    fragmentManager,
    FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {
    private val pages = dataList

    override fun getPageTitle(position: Int): CharSequence {
        return pages[position].first
    }

    override fun getItem(position: Int): Fragment {
        return pages[position].second
    }

    override fun getCount(): Int {
        return pages.size
    }

}
