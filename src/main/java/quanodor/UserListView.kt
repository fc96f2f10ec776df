/*
 * Declares how a view shows users and posts: full result lists, appended pages, and flags saying
 * which lists have results.
 */
package quanodor

import com.belsaren.quanodor.free.community.bean.CommunityRecommendBean
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo

/**
 * 用户列表视图接口
 */
interface UserListView: BaseView {
    /** 显示帖子列表 */
    fun showPosts(posts: List<CommunityRecommendBean>)
    /** 显示用户及帖子列表 */
    fun showResults(users: List<CommunityUserInfo>, posts: List<CommunityRecommendBean>)
    /** 设置首页结果状态：是否有用户、是否有帖子 */
    fun setResultState(hasUsers: Boolean, hasPosts: Boolean)
    /** 设置帖子加载更多的结果 */
    fun setPostPageResult(result: Boolean?)
    /** 追加用户列表 */
    fun appendUsers(users: List<CommunityUserInfo>)
    /**
     * Takes the user list's nullable load-more result, as setPostPageResult does for posts.
     */
    fun setUserPageResult(result: Boolean?)
}
