/*
 * Callbacks an artifact screen receives: an item that changed at a list position, a follow
 * toggle's requested state and its outcome, and loading visibility.
 */
package defPackage

import com.belsaren.quanodor.free.square.bean.Artifact

interface ArtifactCallback {
    fun onItemUpdated(position: Int, artifact: Artifact)

    /**
     * 关注或撤销关注用户的结果回调
     */
    fun onFollowChanged(aId: Long, isFollow: Boolean, result: Boolean)

    /**
     * 显示页面loading状态
     */
    fun showLoading()

    /**
     * 隐藏页面loading状态
     */
    fun hideLoading()
}
