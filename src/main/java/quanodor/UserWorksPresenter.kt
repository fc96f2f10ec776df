/*
 * Loads paged user lists for a user, artifact or material and keeps them in one accumulated list
 * for the view. The nullable loadMore has three cases: null means an initial load, which is
 * skipped when users are already held; false means a refresh; true means the next page. Two
 * cursors taken from each non-empty response choose the next page. nextCursor comes from total and
 * becomes the page index, and currentCursor comes from lastId and is sent as deadLine.
 */
package quanodor

import com.fennomex.camera.account.UserInfo
import defPackage.UserFollowView2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserWorksPresenter : BasePresenter2(), UserListSource {
    private val users: ArrayList<UserInfo> = ArrayList()

    /**
     * Page index for the next load-more; it only changes when a response has items.
     */
    private var nextCursor = 0L
    /**
     * The value -1 marks "no deadline"; initial loads and refreshes reset it to -1.
     */
    private var currentCursor = -1L

    override fun cancel() {
        super<BasePresenter2>.cancel()
        users.clear()
    }

    /**
     * Emptying the list lets the next initial load run again; the cursors are left as they are.
     */
    fun clearUsers() {
        users.clear()
    }

    override fun getUserListByType(userId: String, type: Int, loadMore: Boolean?, artifactId: Long, materialId: Long) {
        launchMain {
            if (loadMore == null) {
                if (users.isNotEmpty()) {
                    return@launchMain
                }
                (view as? UserFollowView2)?.beginLoading()
            }
            // For example, a refresh with type 3 asks for index 0 with deadLine -1; if that
            // returns total 20 and lastId 555, the following load-more asks for index 20 with
            // deadLine 555.
            val index = if (loadMore == null || loadMore == false) {
                currentCursor = -1L
                if (type == 3) 0L else 1L
            } else {
                nextCursor
            }
            try {
                val data = withContext(Dispatchers.IO) {
                    CutUserRepository.getOrCreate().fetchUserList(
                        type, index,
                        userId = userId,
                        artifactId = artifactId,
                        materialId = materialId,
                        deadLine = currentCursor
                    )
                }
                val mView = view as? UserFollowView2 ?: return@launchMain
                if (data.hasItems()) {
                    nextCursor = data.total
                    currentCursor = data.lastId
                    // An initial load or refresh replaces the list, while load-more appends to it.
                    if (loadMore == null || loadMore == false) {
                        users.clear()
                    }
                    users.addAll(data.items)
                    if (loadMore == null) {
                        mView.loadSucceeded()
                    } else if (loadMore == false) {
                        mView.onRefreshComplete(true)
                    }
                    // More pages are offered only while the response is not marked finished.
                    mView.onLoadMoreComplete(!data.finished)
                    mView.showUsers(users, data.pageIndex)
                } else if (loadMore == null) {
                    mView.showRefreshError()
                } else {
                    if (loadMore) {
                        mView.onLoadMoreComplete(false)
                    } else {
                        mView.onRefreshComplete(false)
                    }
                }
            } catch (e: UploadException) {
                // Errors follow the same three cases: a full-page error on an initial load,
                // otherwise the message goes to the load-more or refresh indicator.
                val mView = view as? UserFollowView2 ?: return@launchMain
                if (loadMore == null) {
                    mView.showRequestError()
                } else if (loadMore) {
                    mView.onLoadMoreComplete(message = e.messageText)
                } else {
                    mView.onRefreshComplete(message = e.messageText)
                }
            }
        }
    }
}
