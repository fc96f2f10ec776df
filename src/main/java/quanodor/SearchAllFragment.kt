/*
 * Shows the mixed search tab: a list with a user block and a posts block, under a page-level state
 * view. Load more, retry, item clicks and the more button are all forwarded to resultFragment, and
 * they do nothing while it is null. SearchResultFragment pushes data in through setItems,
 * setContents and the two load-state setters, and each of these returns early while isActive() is
 * false. The adapter is built in onViewCreated, so those setters have no effect until the view
 * exists.
 */
package quanodor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityRecommendBean
import com.belsaren.quanodor.free.community.bean.CommunitySearchWrapper
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.fennomex.camera.base.LoadState
import defPackage.ExceptionLayout

class SearchAllFragment : PresenterFragment(), CommunityActionListener2 {
    private var adapter: CommunitySearchResultAdapter? = null
    var resultFragment: SearchResultFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_community_search_all, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupRecycler()
    }

    private fun setupRecycler() {
        adapter = CommunitySearchResultAdapter().also {
            // Load-more and retry both call loadMorePosts.
            it.loadMoreAction = { resultFragment?.loadMorePosts() }
            it.retryAction = { resultFragment?.loadMorePosts() }
            it.onItemClickListener = { _, position -> resultFragment?.onPostClick(position) }
            it.setContentListener(this)
            // The more button jumps to pager page 1. SearchResultFragment adds the user tab
            // second, so this opens the user tab.
            it.setMoreClickListener(object : CommunitySearchResultAdapter.OnMoreClickListener {
                override fun onMoreClick() {
                    resultFragment?.selectTab(1)
                }
            })
        }
        // If the view or the recycler id is missing, the adapter is still built but never attached
        // to a list.
        view?.findViewById<RecyclerView>(R.id.recycler_user_content)?.run {
            adapter = this@SearchAllFragment.adapter
        }
    }

    /**
     * Sets the footer state back to NONE and empties the list. SearchResultFragment.reloadAll
     * calls this before each new search.
     */
    fun refreshData() {
        adapter?.state = LoadState.NONE
        adapter?.setData(ListUtils.emptyList())
    }

    override fun showLoading() {
        view?.findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.LOADING)
    }

    fun showData() {
        view?.findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.DATA)
    }

    fun setLoadState(hasUsers: Boolean, hasPosts: Boolean) {
        if (!isActive()) {
            return
        }
        // The empty page without retry shows only when both flags are false. hasUsers alone changes
        // nothing.
        if (!hasUsers && !hasPosts) {
            view?.findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
        }
        if (hasPosts) {
            adapter?.state = LoadState.COMPLETE
        }
    }

    fun setLoadResult(result: Boolean?) {
        if (!isActive()) {
            return
        }
        // null maps to NET_ERROR, true to COMPLETE and false to NO_DATA. SearchResultFragment
        // sends the same value to the posts tab.
        when (result) {
            null -> adapter?.state = LoadState.NET_ERROR
            true -> adapter?.state = LoadState.COMPLETE
            false -> adapter?.state = LoadState.NO_DATA
        }
    }

    fun setContents(contents: List<CommunityRecommendBean>) {
        if (!isActive()) {
            return
        }
        // An empty page is skipped, so a load-more that returns nothing leaves the current
        // contents in place.
        if (contents.isNotEmpty()) {
            adapter?.updateContents(contents)
        }
    }

    fun setItems(list: List<CommunitySearchWrapper>, notifyRangeChanged: Boolean = false) {
        if (!isActive()) {
            return
        }
        // notifyRangeChanged is passed straight through. showResults calls this with false.
        adapter?.replaceItems(list, notifyRangeChanged)
    }

    /**
     * Content and user clicks both go to SearchResultFragment, which applies its click throttle
     * before opening anything.
     */
    override fun onContentAction(content: CommunityContent) {
        resultFragment?.onContentClick(content)
    }

    /**
     * id and position are dropped, and only the user object is forwarded.
     */
    override fun onUserAction(id: String?, position: Int, user: CommunityUserInfo) {
        resultFragment?.onUserClick(user)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
