/*
 * Shows the posts-only search tab as a feed list under a page-level state view. Load more, retry
 * and clicks are forwarded to resultFragment. It follows the same pattern as SearchAllFragment,
 * with two differences: its setItems skips empty input, and its setLoadState shows the empty page
 * whenever there are no posts, whatever the user count. The setters return early while isActive()
 * is false.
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
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.base.LoadState
import defPackage.ExceptionLayout

class SearchPostsFragment : PresenterFragment(), CommunityActionListener2 {
    private var adapter: CommunityFeedAdapter? = null
    var resultFragment: SearchResultFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_community_search_posts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupRecycler()
    }

    private fun setupRecycler() {
        adapter = CommunityFeedAdapter().also {
            it.loadMoreAction = { resultFragment?.loadMorePosts() }
            it.retryAction = { resultFragment?.loadMorePosts() }
            // The clicked position is forwarded to onPostClick, the same as in the all tab.
            it.onItemClickListener = { _, position -> resultFragment?.onPostClick(position) }
            it.setListener(this)
        }
        // view!! throws if there is no view. This function is called only from onViewCreated,
        // where the view already exists.
        view!!.findViewById<RecyclerView>(R.id.recycler_post).run {
            adapter = this@SearchPostsFragment.adapter
            // Example: with 20 dp and 4 dp, positions 0 and 1 get a 20 dp top gap and every later
            // item gets 4 dp, each converted to pixels for the screen density.
            addItemDecoration(
                SpacingDecoration(
                    DisplayUtils.dpToPx(context, 20f).toInt(),
                    DisplayUtils.dpToPx(context, 4f).toInt()
                )
            )
        }
    }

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

    /**
     * Unlike the all tab, this shows the empty page when there are no posts, even if users were
     * found.
     */
    fun setLoadState(hasPosts: Boolean) {
        if (!isActive()) {
            return
        }
        if (hasPosts) {
            adapter?.state = LoadState.COMPLETE
        } else {
            view?.findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
        }
    }

    fun setLoadResult(result: Boolean?) {
        if (!isActive()) {
            return
        }
        when (result) {
            null -> adapter?.state = LoadState.NET_ERROR
            true -> adapter?.state = LoadState.COMPLETE
            false -> adapter?.state = LoadState.NO_DATA
        }
    }

    fun setItems(contents: List<CommunityRecommendBean>, notifyRangeChanged: Boolean = false) {
        if (!isActive()) {
            return
        }
        // Empty input is ignored, so the list keeps its items. showPosts passes true for
        // notifyRangeChanged and showResults passes false.
        if (contents.isNotEmpty()) {
            adapter?.replaceItems(contents, notifyRangeChanged)
        }
    }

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
