/*
 * Feeds a ViewPager from a fixed list of ResourceGridFragment pages and forwards refresh and
 * status calls to the page at a given position. When the list is null the count is 0 and the
 * forwarding calls do nothing.
 */
package defPackage

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class CollagePagerAdapter(fragments: ArrayList<ResourceGridFragment>, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm) {
    private var fragments: ArrayList<ResourceGridFragment>? = null

    init {
        this.fragments = fragments
    }

    /**
     * Left empty, so saved fragment state is not restored and the pages come from the list again.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        //不刷新状态
    }

    override fun getItem(position: Int): Fragment {
        return fragments?.get(position)!!
    }

    override fun getCount(): Int {
        return if (fragments == null || fragments!!.isEmpty()) {
            0
        } else fragments!!.size
    }

    fun refreshPage(position: Int, updateAd: Boolean) {
        fragments?.get(position)?.updateView(updateAd)
    }

    fun showPageStatus(position: Int, statusCode: EditDisplayView.EditDisplayStatus) {
        fragments?.get(position)?.showStatus(statusCode)
    }
}
