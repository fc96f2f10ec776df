package quanodor

import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo

/**
 * 用户资料视图接口，负责显示用户信息与内容
 */
interface UserProfileView : BaseContract {
    /** 显示用户信息 */
    fun showUserInfo(userInfo: CommunityUserInfo)

    /** 显示用户发布的内容 */
    fun showContent(content: CommunityContent)

    /** 设置关注状态 */
    fun setFollowStatus(status: Int)

    /** 显示消息 */
    fun showMessage(message: String?)

    /** 空状态提示 */
    fun showEmptyState()

    /** 错误提示 */
    fun showErrorMessage(message: String?)

    /** Toast提示 */
    fun showToast(message: String?)
}
