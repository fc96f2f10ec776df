/*
 * Loads the top-user ranking in a main-thread coroutine and fetches it from CutUserRepository on
 * the IO dispatcher. When the attached view is a UserListView, it pushes loading, network-error,
 * empty, error or result states to that view. The fetched users are kept in topUsers, which cancel
 * clears along with the base presenter's work.
 */
package quanodor

import com.fennomex.camera.account.UserInfo
import defPackage.UserListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MessagePresenter : BasePresenter2(), SquareTabView {

    private val topUsers = ArrayList<UserInfo>()

    override fun cancel() {
        super<BasePresenter2>.cancel()
        topUsers.clear()
    }

    fun loadTopUsers() {
        launchMain {
            // Exits without any UI change if no view is attached or the view is not a
            // UserListView.
            val view = view as? UserListView ?: return@launchMain
            view.showLoading()
            // Without a connection there is nothing to load
            if (!NetworkUtils.isNetworkAvailable(view.getHostContext())) {
                view.showNetworkError()
                return@launchMain
            }
            try {
                val list = withContext(Dispatchers.IO) {
                    return@withContext CutUserRepository.getOrCreate().fetchTopUserList()
                }
                // topUsers is replaced rather than appended, so repeated loads don't duplicate
                // users. hasContent must imply a non-null rankInfo, or the !! below throws.
                if (list.hasContent()) {
                    topUsers.clear()
                    topUsers.addAll(list.items)
                    view.hideLoading()
                    view.showFollowers(list.rankInfo!!, topUsers)
                } else {
                    view.showEmpty()
                }
            } catch (e: UploadException) {
                // A null messageText becomes an empty string; exception types other than
                // UploadException are not caught here.
                view.showErrorMessage(e.messageText ?: "")
            }
        }
    }
}
