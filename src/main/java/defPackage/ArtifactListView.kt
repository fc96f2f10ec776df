package defPackage

import com.belsaren.quanodor.free.square.bean.BaseMessage
import quanodor.BaseView

interface ArtifactListView : BaseView {
    /**
     * 展示'作品'列表
     */
    fun showArtifacts(list: List<BaseMessage>)

    /**
     * Both arguments default to null, so completion can be reported without a result or message.
     */
    fun onRefreshComplete(success: Boolean? = null, message: String? = null)

    fun onLoadMoreComplete(success: Boolean? = null, message: String? = null)

    /** The first load's outcome: none, the list, or a failed request (not signed in, or the server). */
    fun showEmptyState()

    fun showContent()

    fun showNoNetwork()
}
