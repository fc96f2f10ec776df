/*
 * Serves a fixed list of StoreTabFragment pages to a ViewPager by index, with the page count taken
 * from the list. It also passes refresh and page-selection events on to those fragments.
 */
package quanodor

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

@Suppress("DEPRECATION")
class ResourcePagerAdapter(private val fragments: ArrayList<StoreTabFragment>, fm: FragmentManager)
    : FragmentStatePagerAdapter(fm) {

    /**
     * Returning null saves no page state, so restoreState receives nothing from this adapter.
     */
    override fun saveState(): Parcelable? {
        return null
    }

    override fun getItem(position: Int): Fragment {
        return getFragment(position)
    }

    /**
     * Indexes the list directly, so a position outside 0 until fragments.size throws.
     */
    fun getFragment(position: Int): StoreTabFragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    fun notifyFragments() {
        if (fragments.isEmpty()) {
            return
        }

        for (fragment in fragments) {
            fragment.refresh()
        }
    }

    fun dispatchPageSelected(position: Int) {
        val fragment = getFragment(position)
        if (fragment is StoreTabFragment) {
            fragment.reportSelection()
        }
    }
}
