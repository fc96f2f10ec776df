package quanodor

import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo

/**
 * 搜索结果页的 presenter 接口：搜索、加载更多与打开结果
 */
interface UserProfileView : BaseContract {
    /** 打开用户主页 */
    fun openUser(userInfo: CommunityUserInfo)

    /** 打开内容详情 */
    fun openContent(content: CommunityContent)

    /** 打开帖子列表中该位置的帖子 */
    fun openPost(position: Int)

    /** 搜索关键词 */
    fun search(keyword: String?)

    /** 清空结果并取消进行中的搜索 */
    fun clearResults()

    /** 加载更多用户 */
    fun loadMoreUsers(keyword: String?)

    /** 加载更多帖子 */
    fun loadMorePosts(keyword: String?)
}
