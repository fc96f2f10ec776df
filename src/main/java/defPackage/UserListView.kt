package defPackage

import com.belsaren.quanodor.free.square.bean.RankInfo
import com.fennomex.camera.account.UserInfo
import quanodor.BaseView

/**
 * Rank info is passed alongside the user list.
 */
interface UserListView : BaseView {
    fun showFollowers(rankInfo: RankInfo, users: MutableList<UserInfo>)

    /** The load's other outcomes: no connection, an empty rank, a failed request. */
    fun showNetworkError()

    fun showEmpty()

    fun showErrorMessage(message: String)
}
