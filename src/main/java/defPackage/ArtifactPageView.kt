package defPackage

import com.belsaren.quanodor.free.square.bean.Artifact
import com.belsaren.quanodor.free.square.bean.RankInfo
import quanodor.BaseView

/**
 * onArtifactRemoved gets the removed artifact separately from the list left;
 * showRankArtifacts pairs rank info with its list.
 */
interface ArtifactPageView : BaseView {
    /**
     * 展示'作品'详情
     */
    fun showArtifact(artifact: Artifact)

    /**
     * 展示同一个'作品'相关的多个'作品'
     */
    fun onArtifactRemoved(removed: Artifact, artifacts: MutableList<Artifact>)

    /**
     * 展示'任务'关联的多个'作品'
     */
    fun showRankArtifacts(rankInfo: RankInfo, artifacts: MutableList<Artifact>)

    /**
     * 页面显示loading状态
     */
    override fun showLoading()

    /**
     * 页面隐藏loading状态
     */
    override fun hideLoading()

    /**
     * 页面显示空状态
     */
    fun showEmpty()

    /**
     * 页面展示错误
     */
    fun showError()

    /**
     * '作品'信息更新后回调
     */
    fun onArtifactUpdated(artifact: Artifact)

    /**
     * 关注或取消关注用户操作回调
     */
    fun onFollowChanged(aId: Long, isFollow: Boolean, result: Boolean)

    /** The list's first load: begun, done, nothing found, failed (no connection), a message. */
    fun beginLoading()

    fun loadSucceeded()

    fun showRefreshError()

    fun showRequestError()

    fun showToast(message: String)
}
