/*
 * View contract for a paged user list: users with a total count, refresh and load-more outcomes
 * whose arguments default to null, and the first-load states.
 */
package defPackage

import com.fennomex.camera.account.UserInfo
import quanodor.BaseView

interface UserFollowView2 : BaseView {
    /**
     * 展示'用户'列表
     */
    fun showUsers(list: MutableList<UserInfo>, total: Int)

    fun onRefreshComplete(success: Boolean? = null, message: String? = null)

    fun onLoadMoreComplete(success: Boolean? = null, message: String? = null)

    /** The first load: begun, done, nothing found, failed. */
    fun beginLoading()

    fun loadSucceeded()

    fun showRefreshError()

    fun showRequestError()
}
