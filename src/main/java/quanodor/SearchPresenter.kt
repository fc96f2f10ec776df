/*
 * Runs keyword searches for users and posts on the IO dispatcher and feeds the results to the
 * view, which every callback casts to UserListView. search requests both lists at once, records a
 * hit-or-miss statistic, saves each result's cacheTime as that list's cursor and moves both page
 * counters on. loadMoreUsers and loadMorePosts then send their list's page and cursor to fetch one
 * more page for that list. The latest Deferred for each list is kept so that clearResults can
 * cancel it before both lists are emptied. The open methods start post, user or content screens
 * from the view's host context.
 */
package quanodor

import com.belsaren.quanodor.free.community.CommunityManager
import com.belsaren.quanodor.free.community.activity.CommunityDetailLauncher
import com.belsaren.quanodor.free.community.activity.CommunityUserCenterLauncher
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityRecommendBean
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.fennomex.camera.lite.statistics.StatisticsEvents
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Searches users and posts with separate paging per list. Both lists keep growing across calls
 * until clearResults clears them.
 */
class SearchPresenter : BasePresenter2(), UserProfileView {

    private val userList = ArrayList<CommunityUserInfo>()

    private val contentList = ArrayList<CommunityRecommendBean>()

    private var userResult: PagedResult<CommunityUserInfo>? = null
    private var userSearchJob: Deferred<PagedResult<CommunityUserInfo>?>? = null

    private var contentResult: PagedResult<CommunityRecommendBean>? = null
    private var contentSearchJob: Deferred<PagedResult<CommunityRecommendBean>?>? = null

    /**
     * Sent as version on paging calls. Only search sets these, so every later page of one search
     * uses the same cursor.
     */
    private var userCursor: Long = 0L
    private var contentCursor: Long = 0L
    /**
     * Next page to request. search resets both counters to 1 and raises them to 2, so the first
     * loadMoreUsers asks for page 2 and leaves userPage at 3.
     */
    private var userPage: Int = 1
    private var contentPage: Int = 1

    override fun search(keyword: String?) = launchMain {
        // A null keyword returns before any statistic, loading state or request.
        if (keyword == null) return@launchMain
        StatisticsEvents.trackPositionChange(
            name = "searching",
            toPosition = keyword
        )
        try {
            val contractView = this@SearchPresenter.view as? UserListView
            contractView?.showLoading()
            userPage = 1
            contentPage = 1
            // Both requests start before either is awaited, so they run at the same time. The
            // awaits below only set the order in which results are read.
            val userAsync = async(Dispatchers.IO) { CommunityApi.searchUsers(word = keyword) }
            val contentAsync = async(Dispatchers.IO) { CommunityApi.searchContents(word = keyword) }
            // Kept so clearResults can cancel a search still in flight.
            userSearchJob = userAsync
            contentSearchJob = contentAsync
            val users = userSearchJob?.await()
            val contents = contentSearchJob?.await()
            userResult = users
            contentResult = contents
            // Type 1 is sent when hasItems is true for either result, and type 0 otherwise,
            // including when both results are null.
            if (userResult?.hasItems() == true || contentResult?.hasItems() == true) {
                StatisticsEvents.trackDeepEvent(
                    name = "search_result",
                    type = "1"
                )
            } else {
                StatisticsEvents.trackDeepEvent(
                    name = "search_result",
                    type = "0"
                )
            }
            contractView?.hideLoading()
            // A null result or null items gives false for that list.
            contractView?.setResultState(userResult?.items?.isNotEmpty() == true, contentResult?.items?.isNotEmpty() == true)
            // The counters move on only after both awaits succeed. An UploadException thrown there
            // leaves them at the 1 set above.
            userPage++
            contentPage++
            val result = userResult
            if (result != null) {
                userCursor = result.cacheTime
                // Items are appended to earlier results, not put in their place. Only
                // clearResults empties the lists.
                result.items?.let(userList::addAll)
            }
            val postResult = contentResult
            if (postResult != null) {
                contentCursor = postResult.cacheTime
                postResult.items?.let(contentList::addAll)
            }
            contractView?.showResults(userList, contentList)
        } catch (e: UploadException) {
            // a failed search leaves the current state as it is
        }
    }

    override fun loadMoreUsers(keyword: String?) = launchMain {
        val view = view as? UserListView
        // A null keyword reports the end of user paging without sending a request.
        if (keyword == null) {
            view?.setUserPageResult(false)
            return@launchMain
        }
        val job = async(Dispatchers.IO) { CommunityApi.searchUsers(userPage, version = userCursor, word = keyword) }
        userSearchJob = job
        val result = job.await()
        // The page advances even when the result is null or empty, so the next call asks for the
        // page after it.
        userPage++
        result?.items?.let(userList::addAll)
        // Passes null when the result or its items are null, and false when the page came back
        // empty.
        view?.setUserPageResult(result?.items?.isNotEmpty())
        // Sends the whole accumulated list, not only the new page.
        view?.appendUsers(userList)
    }

    override fun loadMorePosts(keyword: String?) = launchMain {
        val view = view as? UserListView
        if (keyword == null) {
            view?.setPostPageResult(false)
            return@launchMain
        }
        val job = async(Dispatchers.IO) { CommunityApi.searchContents(contentPage, version = contentCursor, word = keyword) }
        // Replaces the stored job so that clearResults cancels this request rather than the
        // search.
        contentSearchJob = job
        val result = job.await()
        contentPage++
        result?.items?.let(contentList::addAll)
        view?.setPostPageResult(result?.items?.isNotEmpty())
        view?.showPosts(contentList)
    }

    override fun clearResults() {
        // A coroutine still awaiting a cancelled Deferred gets a CancellationException from await
        // and never reaches its view calls. Cursors and page counters are not reset here; the next
        // search resets the pages.
        userSearchJob?.cancel()
        contentSearchJob?.cancel()
        userList.clear()
        contentList.clear()
    }

    override fun openPost(position: Int) {
        val view = view
        if (view != null) {
            val context = view.getHostContext()
            if (context != null) {
                // position indexes contentList. An out-of-range position, or an entry that
                // is not a post, opens nothing.
                val bean = contentList.getOrNull(position)
                val post = bean?.data as? CommunityContent
                if (post != null) {
                    StatisticsEvents.trackPositionChange(
                        name = "search_result_click",
                        category = "post"
                    )
                    CommunityDetailLauncher.launch(context, post)
                }
            }
        }
    }

    /**
     * Unlike openPost, this does not look the user up in userList. Any given user is tracked and
     * opened.
     */
    override fun openUser(userInfo: CommunityUserInfo) {
        val view = view
        if (view != null) {
            val context = view.getHostContext()
            if (context != null) {
                StatisticsEvents.trackPositionChange(
                    name = "search_result_click",
                    category = "users"
                )
                CommunityUserCenterLauncher.launch(context, userInfo)
            }
        }
    }

    override fun openContent(content: CommunityContent) {
        val view = view
        if (view != null) {
            val context = view.getHostContext()
            if (context != null) {
                // No statistic is sent here. A null proxy or a missing host context opens nothing.
                CommunityManager.getProxy()?.openRemake(context, content, "search_page")
            }
        }
    }
}
