/*
 * Hosts a three-tab result pager (all, users, posts) and routes data between those tabs and the
 * presenter. search stores the keyword, calls clearResults, resets every tab, switches to the
 * first tab and then starts the query. Load-more calls reuse the stored keyword. Presenter
 * callbacks fan out: user results go to the all and user tabs, and post results go to the all and
 * post tabs. Clicks from any tab must pass ClickUtils.isClickAllowed() before the presenter opens
 * the target.
 */
package quanodor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityRecommendBean
import com.belsaren.quanodor.free.community.bean.CommunitySearchWrapper
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.belsaren.quanodor.free.community.widget.SearchIndicator
import com.fennomex.camera.lite.utils.ClickUtils

class SearchResultFragment : PresenterFragment(), UserListView {
    private var keyword: String? = null
    private var presenter: UserProfileView? = null
    private var allFragment: SearchAllFragment? = null
    private var userFragment: SearchUserFragment? = null
    private var postFragment: SearchPostsFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_community_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The presenter is attached and stored before the pager is built. Until this runs,
        // presenter is null, so search and load-more calls do nothing.
        val p = SearchPresenter()
        attachPresenter(p)
        presenter = p
        setupViewPager()
    }

    private fun setupViewPager() {
        // The add order sets the tab indices: 0 is all, 1 is users and 2 is posts. selectTab(0) in
        // search and the all tab's more button, which selects 1, depend on this order.
        val pagers = ArrayList<Pair<String, PresenterFragment>>()
        allFragment = SearchAllFragment().also {
            pagers.add(Pair("", it))
            it.resultFragment = this
        }
        userFragment = SearchUserFragment().also {
            pagers.add(Pair("", it))
            it.resultFragment = this
        }
        postFragment = SearchPostsFragment().also {
            pagers.add(Pair("", it))
            it.resultFragment = this
        }
        val indicator: SearchIndicator = requireView().findViewById(R.id.indicator_search_result)
        val viewPage: ViewPager = requireView().findViewById(R.id.viewPage_result)
        indicator.setViewPager(viewPage)
        viewPage.adapter = CommunityFragmentPagerAdapter(childFragmentManager, pagers)
        // The limit equals the page count (3), so no tab's view is destroyed when the user swipes
        // to another tab.
        viewPage.offscreenPageLimit = pagers.size
    }

    fun reloadAll() {
        presenter?.clearResults()
        allFragment?.refreshData()
        userFragment?.reload()
        postFragment?.refreshData()
    }

    fun search(keyword: String) {
        this.keyword = keyword
        reloadAll()
        // Passing false jumps back to the all tab without animation before the new query starts.
        selectTab(0)
        presenter?.search(keyword)
    }

    fun selectTab(index: Int) {
        // view!! throws when the fragment has no view.
        view!!.findViewById<ViewPager>(R.id.viewPage_result).setCurrentItem(index, false)
    }

    /**
     * keyword is null until the first search, and it is passed on as is.
     */
    fun loadMoreUsers() {
        presenter?.loadMoreUsers(keyword)
    }

    fun loadMorePosts() {
        presenter?.loadMorePosts(keyword)
    }

    override fun showLoading() {
        allFragment?.showLoading()
        userFragment?.showLoading()
        postFragment?.showLoading()
    }

    override fun hideLoading() {
        allFragment?.showData()
        userFragment?.showData()
        postFragment?.showData()
    }

    /**
     * The user tab receives only hasUsers and the post tab only hasPosts. The all tab needs both
     * flags to decide whether to show its empty page.
     */
    override fun setResultState(hasUsers: Boolean, hasPosts: Boolean) {
        allFragment?.setLoadState(hasUsers, hasPosts)
        userFragment?.setLoadState(hasUsers)
        postFragment?.setLoadState(hasPosts)
    }

    /**
     * Only the user tab gets user page results. The all tab's user block is set once, in
     * showResults.
     */
    override fun setUserPageResult(result: Boolean?) {
        userFragment?.onLoadResult(result)
    }

    override fun setPostPageResult(result: Boolean?) {
        allFragment?.setLoadResult(result)
        postFragment?.setLoadResult(result)
    }

    /**
     * Passes true as the flag, unlike showResults, which passes false.
     */
    override fun showPosts(contents: List<CommunityRecommendBean>) {
        allFragment?.setContents(contents)
        postFragment?.setItems(contents, true)
    }

    override fun appendUsers(users: List<CommunityUserInfo>) {
        userFragment?.addUsers(users, true)
    }

    override fun showResults(users: List<CommunityUserInfo>, contents: List<CommunityRecommendBean>) {
        val items = ArrayList<CommunitySearchWrapper>()
        // Type 1 wraps the user block (at most four users), type 2 the posts block.
        if (users.isNotEmpty()) {
            // Example: with 7 users, the all tab's block holds the first 4, while the user tab
            // still receives all 7 below.
            val usersWrapper = if (users.size > 4) {
                CommunitySearchWrapper(1, users.subList(0, 4))
            } else {
                CommunitySearchWrapper(1, users)
            }
            items.add(usersWrapper)
        }
        if (contents.isNotEmpty()) {
            val postsWrapper = CommunitySearchWrapper(2, contents)
            items.add(postsWrapper)
        }
        allFragment?.setItems(items, false)
        userFragment?.addUsers(users, false)
        postFragment?.setItems(contents, false)
    }

    fun onPostClick(position: Int) {
        // When this check fails the click is dropped. onUserClick and onContentClick run the same
        // check.
        if (!ClickUtils.isClickAllowed()) {
            return
        }
        presenter?.openPost(position)
    }

    fun onUserClick(user: CommunityUserInfo) {
        if (!ClickUtils.isClickAllowed()) {
            return
        }
        presenter?.openUser(user)
    }

    fun onContentClick(content: CommunityContent) {
        if (!ClickUtils.isClickAllowed()) {
            return
        }
        presenter?.openContent(content)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
