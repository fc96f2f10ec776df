/*
 * Shows the user results of a search as a list whose data is pushed in by the search result page.
 * That page calls addUsers, onLoadResult, setLoadState, showLoading and showData. The adapter's
 * load-more and retry callbacks go back to that page through resultFragment. The adapter exists
 * only after onViewCreated, so earlier calls that go through it do nothing.
 */
package quanodor

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.base.LoadState
import defPackage.ExceptionLayout

class SearchUserFragment : PresenterFragment() {
    /**
     * This is set from outside; while it is null, load-more and retry do nothing.
     */
    var resultFragment: SearchResultFragment? = null
    private var adapter: CommunityUserAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_community_search_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupRecycler()
    }

    private fun setupRecycler() {

        val searchAdapter = CommunityUserAdapter()
        // Both load-more and retry re-run the result page's keyword query, and nothing happens while
        // resultFragment is null.
        searchAdapter.loadMoreAction = { resultFragment?.loadMoreUsers() }
        searchAdapter.retryAction = { resultFragment?.loadMoreUsers() }
        adapter = searchAdapter
        val rv = requireView().findViewById<RecyclerView>(R.id.recycler_user)
        rv.adapter = adapter
        val space = DisplayUtils.dpToPx(rv.context, 14f).toInt()
        rv.addItemDecoration(TopSpaceItemDecoration(space))
    }

    /**
     * Clears the list and resets the load state to NONE before a new search fills it.
     */
    fun reload() {
        adapter?.state = LoadState.NONE
        adapter?.setData(ListUtils.empty())
    }

    /**
     * Adds topSpace pixels above the item at layout position 0 and no offset to any other item.
     */
    class TopSpaceItemDecoration(private val topSpace: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            if (parent.getChildLayoutPosition(view) == 0) {
                // 将第一个子项的顶部边距设置为预定义的空间大小
                outRect.top = topSpace
            }
        }
    }

    override fun showLoading() {
        view?.findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(
            ExceptionLayout.LayoutState.LOADING)
    }

    fun showData() {
        view?.findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(
            ExceptionLayout.LayoutState.DATA)
    }

    /**
     * With users, only the adapter's footer state is set to COMPLETE. With no users, the whole
     * page shows the empty state, which has no retry.
     */
    fun setLoadState(hasUsers: Boolean) {
        if (!isActive()) return
        if (hasUsers) {
            adapter?.state = LoadState.COMPLETE
        } else {
            view?.findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(
                ExceptionLayout.LayoutState.EMPTY_NO_TRY)
        }

    }

    /**
     * null means a network error, true means loading is complete, and false means there is no more
     * data.
     */
    fun onLoadResult(success: Boolean?) {
        if (!isActive()) return
        when (success) {
            null -> adapter?.state = LoadState.NET_ERROR
            true -> adapter?.state = LoadState.COMPLETE
            false -> adapter?.state = LoadState.NO_DATA
        }
    }


    /**
     * An empty list is ignored, so the current items stay in place. The noChange flag is passed
     * unchanged to replaceItems.
     */
    fun addUsers(users: List<CommunityUserInfo>, noChange: Boolean = false) {
        if (!isActive()) return
        if(users.isNotEmpty()) {
            adapter?.replaceItems(users, noChange)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
