package quanodor

import com.belsaren.quanodor.free.community.bean.CommunityRecommendBean
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo

/**
 * 用户列表视图接口
 */
interface UserListView: BaseView {
    /** 显示推荐用户列表 */
    fun showUsers(users: List<CommunityRecommendBean>)
    /** 显示用户及推荐用户列表 */
    fun showUserLists(users: List<CommunityUserInfo>, recommends: List<CommunityRecommendBean>)
    /** 设置关注按钮状态 */
    fun setFollowEnabled(firstEnabled: Boolean, secondEnabled: Boolean)
    /** 设置加载结果 */
    fun setLoadResult(result: Boolean?)
    /** 追加用户列表 */
    fun appendUsers(users: List<CommunityUserInfo>)
    /**
     * The result is nullable, so null can be passed besides true or false.
     */
    fun setFollowResult(result: Boolean?)
}
