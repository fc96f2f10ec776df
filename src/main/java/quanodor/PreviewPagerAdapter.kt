/*
 * Keeps its own copy of the picture list and builds a PreviewItemFragment for a position only when
 * the pager asks for one. Only the visible page is resumed.
 */
package quanodor

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.belsaren.quanodor.gallery.model.Picture
import com.belsaren.quanodor.gallery.ui.PreviewItemFragment

/**
 * One full-screen PreviewItemFragment per picture.
 */
class PreviewPagerAdapter(fm: FragmentManager, pictures: List<Picture>?) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val pictures = ArrayList<Picture>()

    /**
     * A null list leaves the adapter empty, with a count of 0.
     */
    init {
        pictures?.let { this.pictures.addAll(it) }
    }

    /**
     * The pager sees the new list only once the caller calls notifyDataSetChanged.
     */
    fun setPictures(pictures: List<Picture>) {
        this.pictures.clear()
        this.pictures.addAll(pictures)
    }

    /**
     * A position out of range gives null here, while getItem would throw for it.
     */
    fun getPicture(position: Int): Picture? = pictures.getOrNull(position)

    override fun getItem(position: Int): Fragment = PreviewItemFragment.newInstance(pictures[position])

    override fun getCount(): Int = pictures.size
}
