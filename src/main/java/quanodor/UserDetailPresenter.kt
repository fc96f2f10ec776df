/*
 * Drives a user profile list screen: it loads the profile header, an optional pinned-content
 * section and a paged content feed, merges them into one mixed `items` list and hands it to the
 * view. `loadData` uses a nullable Boolean as a three-way mode: null is the first load, false is a
 * pull refresh and true is load more. For each mode it picks cache or network per fetch, runs the
 * fetches in parallel on IO and rebuilds or appends the list. `setUserInfo` has to run before any
 * load, because `isSelf()` decides which API calls are made and whether the event bus is used.
 * Follow-state changes travel as event code 22, which viewers of other users both post and
 * receive.
 */
package quanodor

import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.activity.CommunityDetailLauncher
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserDetailPresenter : BasePresenter2(), EventBusUtils.Registrable, StateView {

    /**
     * Null is read as the signed-in user's own profile; see isSelf.
     */
    private var userInfo: CommunityUserInfo? = null
    /**
     * Paging position taken from the last page's `total`, sent back as the start point on load
     * more.
     */
    private var cursor: Long = 0L
    /**
     * Mixed row list: the CommunityUserInfo header, then optionally the "title" marker, pinned
     * contents and the Int 0 marker, then feed items.
     */
    private val items = ArrayList<Any>()
    /**
     * Last non-empty pinned list, used to rebuild the pinned section on a pull refresh.
     */
    private val cachedContents = ArrayList<CommunityContent>()

    fun setUserInfo(value: CommunityUserInfo?) {
        userInfo = value
        // Only viewers of another user listen for follow events, and cancel() unregisters under
        // the same check.
        if(!isSelf()) {
            EventBusUtils.register(this)
        }
    }

    /**
     * The three entry points map to the null/false/true modes of loadData.
     */
    override fun load() {
        loadData(null)
    }

    override fun refresh() {
        loadData(false)
    }

    override fun loadMore() {
        loadData(true)
    }

    override fun openContent(position: Int) {
        (items.getOrNull(position) as? CommunityContent)?.let {
            this.view?.getHostContext()?.let { ctx ->
                CommunityDetailLauncher.launch(ctx, it)
            }
        }
    }

    override fun unfollowUser() {
        if(isSelf()) return
        // The API call runs on IO, and list and view updates run back on the main dispatcher.
        launchMain {
            try {
                withContext(Dispatchers.IO) {
                    (items.firstOrNull() as? CommunityUserInfo)?.let {
                        CommunityApi.unfollowUser(it.getUserId())
                    }
                }
                // update the local follow status of the shown user
                (items.firstOrNull() as? CommunityUserInfo)?.let {
                    // A state of 3 becomes 2 and 1 becomes 4. Any other value stays as it is.
                    when {
                        it.getFollowState() == 3 -> it.setFollowState(2)
                        it.getFollowState() == 1 -> it.setFollowState(4)
                    }
                }
                (view as? ListRefreshView)?.setData(items, false)
                // The event is posted only while a host context exists. Since this presenter is
                // registered here, its own handler also receives the event.
                this@UserDetailPresenter.view?.getHostContext()?.let {
                    ToastUtils2.show(it, R.string.un_follow_success)
                    (items.firstOrNull() as? CommunityUserInfo)?.let {
                        EventBusUtils.post(EventBusUtils.EventMessage(22, it))
                    }
                }
            } catch (e: UploadException) {
                this@UserDetailPresenter.view?.getHostContext()?.let {
                    ToastUtils2.show(it, R.string.un_follow_failed)
                }
            }
        }
    }

    override fun cancel() {
        // Stops the base presenter's work before the lists are cleared.
        super<BasePresenter2>.cancel()
        if(!isSelf()) {
            EventBusUtils.unregister(this)
        }
        items.clear()
        cachedContents.clear()
    }

    private fun loadData(refresh: Boolean?) {
        launchMain {
            try {
                // The spinner shows only on the first load, and is skipped when the user's own
                // cached profile can be shown at once.
                if(refresh == null && !(isSelf() && CommunityApi.hasCachedMineInfo())) {
                    view?.showLoading()
                }
                // All fetches start before any await, so they run at the same time.
                val fetchInfoAsync = async(Dispatchers.IO) {
                    fetchUserInfo(refresh)
                }
                // Pinned items are fetched only for another user who has top content, and never on
                // load more.
                val fetchContentsAsync = if(!isSelf() && !userInfo?.getTopContent().isNullOrEmpty() && refresh != true) {
                    async(Dispatchers.IO) {
                        // A null resourceId is sent as an empty string.
                        val ids = userInfo?.getTopContent()?.map {
                            it.resourceId.orEmpty()
                        }
                        CommunityApi.fetchContentList(userInfo?.getUserId().orEmpty(), ids ?: emptyList())
                    }
                } else {
                    null
                }
                val contentsAsync = async(Dispatchers.IO) {
                    fetchContentPage(refresh)
                }
                val newUserInfo = fetchInfoAsync.await()
                val pinnedContents = fetchContentsAsync?.await()
                // An empty pinned result keeps the earlier cache.
                if(!pinnedContents.isNullOrEmpty()) {
                    cachedContents.clear()
                    cachedContents.addAll(pinnedContents!!)
                }
                val result = contentsAsync.await()
                val errorMessage = view?.getHostContext()?.getString(R.string.login_network_failed) ?: "net error"
                when(refresh) {
                    null -> {
                        items.clear()
                        // Items are cleared before this check, so a failed first load leaves the
                        // list empty.
                        if(newUserInfo == null) throw UploadException(errorMessage)
                        newUserInfo.extra = userInfo?.extra
                        items.add(newUserInfo)
                        if(!pinnedContents.isNullOrEmpty()) {
                            items.add("title")
                            items.addAll(pinnedContents!!)
                            items.add(0)
                        }
                        if(result != null && result.hasItems()) {
                            items.addAll(result.items)
                            // Example: a page with total 40 sets cursor to 40, and the next load
                            // more asks from 40.
                            cursor = result.total
                        }
                    }
                    true -> {
                        // A load more that returns no rows counts as an error, so the view gets
                        // the message instead of an empty append.
                        if(result == null || !result.hasItems()) throw  UploadException(errorMessage)
                        items.addAll(result.items)
                        cursor = result.total
                    }
                    false -> {
                        if(result == null) throw UploadException(errorMessage)
                        // A refresh that returns no rows keeps the current list. When no new
                        // profile arrives, the old header row is reused.
                        if(result.hasItems()) {
                            val userInfo = newUserInfo ?: items.firstOrNull() as? CommunityUserInfo ?: throw UploadException(errorMessage)
                            items.clear()
                            items.add(userInfo)
                            if(cachedContents.isNotEmpty()) {
                                items.add("title")
                                items.addAll(cachedContents)
                                items.add(0)
                            }
                            items.addAll(result.items)
                            cursor = result.total
                        }
                    }
                }
                (view as? ListRefreshView)?.apply {
                    stopLoading()
                    if(items.isNotEmpty()) {
                        if(refresh == false) {
                            // Only a pull refresh reports refresh completion, and it counts as
                            // successful only when rows came back.
                            onRefreshComplete(result != null && result.hasItems())
                        }
                        // More pages are offered while the result is not marked finished.
                        onLoadMoreComplete(result != null && !result.finished)
                        // Passes true only for load more.
                        setData(items, refresh == true)
                        // After a first load of the user's own profile, which may come from cache,
                        // it checks whether a fresh reload is needed.
                        if(refresh == null && isSelf()) {
                            refreshIfStale()
                        }
                    } else {
                        when(refresh) {
                            null -> {
                                showError(errorMessage)
                            }
                            false -> {
                                onRefreshComplete(false)
                            }
                            true -> {
                                onLoadMoreComplete(false)
                            }
                        }
                    }
                }
            } catch (e: UploadException) {
                // A missing message text is shown as an empty string.
                val msg = e.messageText ?: ""
                (view as? ListRefreshView)?.apply {
                    when(refresh) {
                        null -> {
                            showError(msg)
                        }
                        false -> {
                            onRefreshComplete(msg = msg)
                        }
                        true -> {
                            onLoadMoreComplete(msg = msg)
                        }
                    }
                }
            }
        }
    }

    // reloads the own profile when the shown data came from the cache
    private fun refreshIfStale() {
        // Reloads only when the cached profile is not fresh, rows are shown and the view is still
        // active.
        if(!CommunityApi.isUserInfoCacheFresh() && items.isNotEmpty()) {
            val view = view as? ListRefreshView
            if(view != null && view.isViewActive()) {
                // refresh runs loadData(false), so this is a pull refresh.
                refresh()
            }
        }
    }

    /**
     * Self with null mode uses the cache, falling back to the network. Self on refresh always uses
     * the network. Another user uses a network fetch by id. Load more returns null, which that
     * branch never reads.
     */
    private fun fetchUserInfo(refresh: Boolean?): CommunityUserInfo? {
        val isSelf = isSelf()
        return when {
            isSelf && refresh == null -> {
                CommunityApi.getCachedMineInfo() ?: CommunityApi.fetchUserInfo()
            }
            isSelf && refresh == false -> {
                CommunityApi.fetchUserInfo()
            }
            !isSelf && refresh != true -> {
                CommunityApi.fetchUserInfo(userInfo?.getUserId().orEmpty())
            }
           else -> null
        }
    }

    /**
     * Same split as fetchUserInfo, except that load more fetches the next page from cursor.
     */
    private fun fetchContentPage(refresh: Boolean?): PagedResult<CommunityContent>? {
        val uid = userInfo?.getUserId().orEmpty()
        return if (isSelf()) {
            when(refresh) {
                null -> {
                    CommunityApi.getCachedMineContents() ?: CommunityApi.fetchContentPage()
                }
                false -> {
                    CommunityApi.fetchContentPage()
                }
                else -> {
                    CommunityApi.fetchContentPage(startFrom = cursor)
                }
            }
        } else {
            if(refresh != true) {
                CommunityApi.fetchContentPage(uid)
            } else {
                CommunityApi.fetchContentPage(uid, cursor)
            }
        }
    }

    private fun isSelf(): Boolean {
        // A missing userInfo counts as the own profile.
        return userInfo == null || userInfo!!.isCurrentUser()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventBusUtils.EventMessage<*>?) {
        // Ignores every event except code 22 carrying a CommunityUserInfo.
        if(event == null || event.code != 22) return
        (event.data as? CommunityUserInfo)?.let {
            // Copies the new follow state onto the matching header and the publishers of matching
            // contents in place, without calling setData.
            items.forEach { item ->
                if(item is CommunityUserInfo && item.getUserId() == it.getUserId()) {
                    item.setFollowState(it.getFollowState())
                } else if(item is CommunityContent && item.publishUser?.getUserId() == it.getUserId()) {
                    item.publishUser?.setFollowState(it.getFollowState())
                }
            }
        }
    }
}
