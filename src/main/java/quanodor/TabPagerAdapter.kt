/*
 * Supplies the gallery pager's pages from tabTypes: the page count, titles and newly created
 * fragments all follow that list, which setTabTypes replaces before notifying. The PHOTOS page
 * gets a PhotosPresenter configured from the current fromSource, multiSelect and keyword, so those
 * setters must run before that fragment is created. The latest presenter is kept so ads can be
 * paused and resumed. Instantiated fragments are tracked by position in fragmentMap for
 * getFragment.
 */
package quanodor

import android.content.Context
import android.os.Parcelable
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ellevan.edit.R
import defPackage.AlbumFragment
import defPackage.GalleryTimelineFragment
import defPackage.PortraitFragment

class TabPagerAdapter(private val context: Context, fm: FragmentManager, private val intentInfo: GalleryIntentInfo,
                      private val contentListener: ContentListener, fromSource: String) : FragmentPagerAdapter(fm) {

    private val tabTypes = mutableListOf<TabType>()
    /**
     * Holds only the presenter from the most recent PHOTOS getItem; while it is null, pausePhotos
     * and resumePhotos do nothing.
     */
    private var currentPhotosFragment: PhotosPresenter? = null
    /**
     * Filled by instantiateItem and emptied by destroyItem, so it holds only the fragments the
     * pager currently has instantiated.
     */
    private val fragmentMap = mutableMapOf<Int, BaseFragment>()
    private var fromSource: String
    /**
     * Passed to the photos presenter as its ad allowance; defaults to true.
     */
    private var multiSelect = true
    private var keyword:String? = null

    fun pausePhotos() {
        currentPhotosFragment?.pauseAds()
    }

    fun resumePhotos() {
        currentPhotosFragment?.resumeAds()
    }

    fun setMultiSelect(multiSelect: Boolean) {
        this.multiSelect = multiSelect
    }

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    fun setFromSource(fromSource: String) {
        this.fromSource = fromSource
    }

    init {
        this.fromSource = fromSource
    }

    /**
     * ALBUM reaches the else branch and gets the album title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return when (tabTypes[position]) {
            TabType.PHOTOS -> context.resources.getString(R.string.photos)
            TabType.PORTRAIT -> context.resources.getString(R.string.portrait_title)
            TabType.STICKER -> context.resources.getString(R.string.sticker)
            else -> context.resources.getString(R.string.album_title)
        }
    }

    override fun getCount(): Int = tabTypes.size

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for a position, so settings
     * changed later do not reach pages already created.
     */
    override fun getItem(position: Int): Fragment = when (tabTypes[position]) {
        TabType.PHOTOS -> {
            val fragment = GalleryTimelineFragment()
            currentPhotosFragment = PhotosPresenter(fragment, intentInfo, contentListener, fromSource)
            currentPhotosFragment?.setFromSource(fromSource)
            currentPhotosFragment?.setAllowAd(multiSelect)
            currentPhotosFragment?.setPendingTag(keyword)
            // The keyword goes to both the presenter and the fragment; a null keyword is passed
            // through unchanged.
            fragment.setSourceTag(keyword)
            fragment.setPresenter(currentPhotosFragment)
            fragment.setEntryPoint(fromSource)
            fragment
        }
        TabType.PORTRAIT -> {
            val fragment = PortraitFragment()
            fragment.setPresenter(PortraitPresenter(fragment, intentInfo))
            fragment
        }
        TabType.STICKER -> {
            val fragment = GalleryTimelineFragment()
            fragment.setPresenter(GalleryPresenter(fragment, intentInfo))
            fragment.setPendingSpacing(R.drawable.common_dark_repeat)
            // Sticker pages reuse the timeline fragment with their own presenter and FIT_CENTER
            // scaling.
            fragment.setScaleType(ImageView.ScaleType.FIT_CENTER)
            fragment
        }
        else -> {
            AlbumFragment()
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val o = super.instantiateItem(container, position)
        // Every fragment returned by getItem must be a BaseFragment, or this cast throws
        // ClassCastException.
        val baseFragment = o as BaseFragment
        fragmentMap[position] = baseFragment
        return o
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        fragmentMap.remove(position)
    }

    /**
     * The body is empty, so saved state handed in is not passed on to FragmentPagerAdapter's own
     * restore.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

    }

    fun getFragment(position: Int): BaseFragment? {
        // An empty map and a missing position both yield null.
        return if (fragmentMap.isEmpty()) {
            null
        } else fragmentMap[position]
    }

    fun setTabTypes(typeDataList: List<TabType>) {
        tabTypes.clear()
        tabTypes.addAll(typeDataList)
        notifyDataSetChanged()
    }

    /**
     * Unlike setTabTypes, this does not call notifyDataSetChanged; because fragmentMap is emptied
     * too, getFragment returns null until pages are instantiated again.
     */
    fun clearTabs() {
        tabTypes.clear()
        fragmentMap.clear()
    }
}
