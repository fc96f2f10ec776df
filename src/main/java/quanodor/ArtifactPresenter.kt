/*
 * Handles per-item artifact actions for a host activity: sharing, like and unlike, delete, opening
 * a mission or topic, and reporting detail opens. A like request is tracked by artifact id, so
 * only one per artifact runs at a time, and the requested value is kept to roll the view back on
 * failure. When the user is logged out, the request is parked in pendingLike and a login dialog
 * opens; onLoginResult then settles that request. Outcomes are posted as event 5 (deleted id) and
 * event 7 (like state). cancel drops the activity.
 */
package quanodor

import android.app.Activity
import android.content.Context
import android.util.LongSparseArray
import com.belsaren.quanodor.free.square.bean.Artifact
import com.fennomex.camera.lite.AppHelper
import com.fennomex.camera.lite.square.R
import com.fennomex.camera.lite.square.SquareManager
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import defPackage.ArtifactCallback
import defPackage.ArtifactReporter
import defPackage.DetailNavigator
import defPackage.LoginDialogActivity

class ArtifactPresenter(mActivity: Activity?) : BasePresenter2(), ArtifactContract {
    /**
     * Set to null by cancel. openArtifact, likeArtifact and openMission dereference it with !!, so
     * they must run before cancel.
     */
    private var activity: Activity? = mActivity
    /**
     * Maps artifact id to the requested like value while a request is running. Either callback
     * removes the entry.
     */
    private val likeRequests = LongSparseArray<Boolean>()
    /**
     * Holds at most one parked like. A newer logged-out tap replaces it.
     */
    private var pendingLike: LikeRequest<Long, Boolean>? = null

    override fun cancel() {
        activity = null
    }

    override fun openArtifact(artifact: Artifact) {
        ShareHelper.shareArtifact(activity!!, artifact, 1)
    }

    override fun likeArtifact(artifact: Artifact, isLike: Boolean) {
        if (!AccountUtils.isLoggedIn(activity!!.applicationContext)) {
            // keep the requested like until the login screen returns
            pendingLike = LikeRequest(1, artifact.id, isLike)
            startLogin("like")
            return
        }
        // a like request for this artifact is still running
        if (likeRequests.indexOfKey(artifact.id) >= 0) {
            return
        }
        likeRequests.put(artifact.id, isLike)
        ArtifactRepository.getInstance().like(artifact, isLike, LikeCallback(artifact.id))
    }

    fun onLoginResult(loggedIn: Boolean, cancelled: Boolean) {
        val like = pendingLike
        // Only an uncancelled parked like of type 1 is used. The view is told the opposite of the
        // requested value, so a parked like (true) is reported as false.
        if (like != null && like.type == 1 && !cancelled) {
            val artifactId = like.item
            val isLike = like.value
            (view as? ArtifactCallback)?.onFollowChanged(artifactId, !isLike, false)
        }
        // Cleared in every case, whether or not it was used.
        pendingLike = null
    }

    override fun deleteArtifact(artifact: Artifact) {
        (view as? ArtifactCallback)?.showLoading()
        ArtifactRepository.getInstance().delete(artifact, object : ApiCallback.Callback2<Boolean> {
            override fun onSuccess(aBoolean: Boolean) {
                notifySuccess(aBoolean)
            }

            fun notifySuccess(aBoolean: Boolean) {
                ToastUtils2.show(AppHelper.getAppContext(), R.string.square_user_delete_ret_tip_succeed)
                EventBusUtils.post(EventBusUtils.EventMessage(5, artifact.id))
                // Loading is hidden only while the activity is non-null, not finishing and not
                // destroyed.
                if (activity?.isFinishing == false && activity?.isDestroyed == false) {
                    (view as? ArtifactCallback)?.hideLoading()
                }
            }

            override fun onFailure(i: Int, s: String?) {
                ToastUtils2.show(AppHelper.getAppContext(), R.string.square_user_delete_ret_tip_failed)
                (view as? ArtifactCallback)?.hideLoading()
                if (activity?.isFinishing == false && activity?.isDestroyed == false) {
                }
            }
        })
    }

    override fun openMission(artifact: Artifact) {
        // Falls back to -1L when the artifact has no mission.
        val missionId = if (artifact.mission != null) artifact.mission!!.getMissionId() else -1L
        DetailNavigator.openDetail(activity!!, artifact.id, missionId)
    }

    override fun updateItem(container: String, position: Int, artifact: Artifact , from:String?) {
        (view as? ArtifactCallback)?.onItemUpdated(position, artifact)
    }

    override fun openTopic(context: Context, label: String?, from: String?) {
        SquareManager.getNavigator().openUserProfile(context as Activity, label, from)
    }

    override fun openDetail(context: Context, artifactId: Long, channelId: Int, fromSource: String, fromPosition: String) {
        // Only reports the open; it does not navigate.
        ArtifactReporter.report(context, artifactId, channelId, fromSource, fromPosition)
    }

    override fun shareArtifact(context: Context, artifact: Artifact, fromSource: String, fromPosition: String) {

    }

    override fun shareById(context: Context, id: Long, listName: String?, fromPosition: String?) {
    }

    override fun isLoggedIn(context: Context?): Boolean {
        return AccountUtils.isLoggedIn(context?.applicationContext)
    }

    private fun startLogin(from: String) {
        // Uses request code 20001. pendingLike stays set until onLoginResult runs.
        LoginDialogActivity.start(activity, 20001, from)
    }

    /**
     * Captures the artifact id so each reply is matched to its own likeRequests entry.
     */
    inner class LikeCallback(private val artifactId: Long) : ApiCallback.Callback2<Boolean> {
        override fun onSuccess(aBoolean: Boolean) {
            notifySuccess(aBoolean)
        }

        fun notifySuccess(aBoolean: Boolean) {
            // Posts [artifactId, 1 or 0]. For example, success with true on artifact 42 posts [42,
            // 1].
            EventBusUtils.post(EventBusUtils.EventMessage(7, arrayOf(artifactId, if (aBoolean) 1L else 0L)))
            likeRequests.remove(artifactId)
        }

        override fun onFailure(i: Int, s: String?) {
            // roll the like state back on the view
            val isLike = likeRequests[artifactId]
            likeRequests.remove(artifactId)
            (view as? ArtifactCallback)?.onFollowChanged(artifactId, !isLike!!, false)
        }
    }
}
