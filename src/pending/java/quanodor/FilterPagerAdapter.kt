/*
 * Builds filter pages in a ViewPager from a FilterSource, one inflated view per page. Holders are
 * kept by position only while their page exists, so updateFilter can refresh a visible page in
 * place.
 */
package quanodor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.camera.lite.business.filter.Filter
import com.ptu.photoeditor.R
import java.util.HashMap

class FilterPagerAdapter(private val source: FilterSource?) : PagerAdapter() {
    /**
     * Contains only pages between instantiateItem and destroyItem.
     */
    private val holders = HashMap<Int, FilterViewHolder>()

    private var onItemClick: ((Int) -> Unit)? = null
    private var onItemLongClick: ((Int) -> Unit)? = null

    fun setOnItemClick(listener: ((Int) -> Unit)?) {
        onItemClick = listener
    }

    fun setOnItemLongClick(listener: ((Int) -> Unit)?) {
        onItemLongClick = listener
    }

    override fun getCount(): Int {
        // A null source gives an empty pager.
        return source?.getItemCount() ?: 0
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Each page's key object is its own root view, which instantiateItem returns.
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // When the source or the filter is null, nothing is inflated and the container itself is
        // returned. The inner return leaves the method with the new view.
        return source?.getFilter(position)?.let {
            val view = LayoutInflater.from(container.context)
                .inflate(R.layout.filter_item, container, false)
            val holder = FilterViewHolder(view)
            holder.bind(it, position, onItemClick, onItemLongClick)
            holders[position] = holder
            container.addView(view)
            return view
        } ?: container
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Dropping the holder makes later updateFilter calls for this position do nothing until
        // the page is created again.
        holders.remove(position)
        (`object` as? View)?.let {
            container.removeView(it)
        }
    }

    fun updateFilter(position: Int, filter: Filter, isSelected: Boolean) {
        // Positions without a live page are ignored. They pick up current data when the page is
        // instantiated and bound.
        if (!holders.containsKey(position)) {
            return
        }
        holders[position]?.updateState(filter, isSelected)
    }
}
