package quanodor

import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo

/**
 * Callback for actions on a content item or on a user; id and position are passed through unchanged.
 */
interface CommunityActionListener2 {
    fun onContentAction(content: CommunityContent)
    fun onUserAction(id: String?, position: Int, userInfo: CommunityUserInfo)
}
