/*
 * Feeds the fragments in a list to a state-saving pager adapter that resumes only the currently
 * shown fragment.
 */
package quanodor

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class TabFragmentAdapter(val fragments: ArrayList<Fragment>, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int {
        return fragments.size
    }

    fun clearFragments() {
        fragments.clear()
    }

    /**
     * Left empty, so saved fragment states are never restored into the pager.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

    override fun getItem(position: Int): Fragment {
        // An out-of-range position returns the last fragment; an empty list throws
        // NoSuchElementException.
        return fragments.getOrNull(position) ?: fragments.last()
    }
}
