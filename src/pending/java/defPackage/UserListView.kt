package defPackage

import com.belsaren.quanodor.free.square.bean.RankInfo
import com.fennomex.camera.account.UserInfo
import quanodor.BaseView

/**
 * Rank info is passed alongside the user list.
 */
interface UserListView : BaseView {
    fun showFollowers(rankInfo: RankInfo, users: MutableList<UserInfo>)
}
