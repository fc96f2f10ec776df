/*
 * Serves a fixed list of ResourceTabFragment pages to a ViewPager by index, with the page count
 * taken from the list. refreshFragments asks each page to refresh and does nothing when the list
 * is empty; saveState keeps the base class's behaviour.
 */
package quanodor

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.fennomex.camera.lite.store.fragment.ResourceTabFragment

@Suppress("DEPRECATION")
class StoreFragmentPagerAdapter(private val fragments: ArrayList<ResourceTabFragment>, fm: FragmentManager)
    : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return getFragment(position)
    }

    fun getFragment(position: Int): ResourceTabFragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    fun refreshFragments() {
        if (fragments.isEmpty()) {
            return
        }

        for (fragment in fragments) {
            fragment.refresh()
        }
    }
}
