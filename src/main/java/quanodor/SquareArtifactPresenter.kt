/*
 * Runs a page that shows a ranked list of artifacts. It loads the ranking on the IO dispatcher and
 * keeps the items in a local list, and it sends profile, report and topic actions on to
 * navigators. Likes are tracked per artifact id while a request is in flight. A like tried while
 * logged out is kept so that restorePendingLike can undo it in the view once the login flow
 * returns. Each view call re-casts the view to ArtifactPageView, so a detached or different view
 * just skips the update.
 */
package quanodor

import android.app.Activity
import android.content.Context
import android.util.LongSparseArray
import com.belsaren.quanodor.free.square.bean.Artifact
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.lite.square.SquareManager
import com.fennomex.camera.lite.utils.EventBusUtils
import defPackage.ArtifactNavigator
import defPackage.ArtifactPageView
import defPackage.ArtifactReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SquareArtifactPresenter : BasePresenter2(), ArtifactContract, SquareListView {
    /**
     * Holds the items of the last successful load and is the same list instance handed to the
     * view; deleteArtifact shrinks it and cancel empties it.
     */
    private val artifacts: ArrayList<Artifact> = ArrayList()
    /**
     * Maps an artifact id to the like state requested for it; an id present here means a request
     * is still running, and likeArtifact ignores new taps on that id until a callback removes it.
     */
    private val likeStates = LongSparseArray<Boolean>()
    // Like request made while logged out, kept until the login flow returns
    private var pendingLike: LikeRequest<Long, Boolean>? = null

    override fun cancel() {
        super<BasePresenter2>.cancel()
        artifacts.clear()
    }

    fun loadArtifacts() {
        launchMain {
            // The view is read only once the coroutine runs; if it is not an ArtifactPageView,
            // nothing loads.
            val mView = view as? ArtifactPageView ?: return@launchMain
            mView.beginLoading()
            // Without a connection there is nothing to load.
            if (!NetworkUtils.isNetworkAvailable(mView.getHostContext())) {
                mView.showRequestError()
                return@launchMain
            }
            try {
                val data = withContext(Dispatchers.IO) {
                    ArtifactRepository.getInstance().fetchRankData()
                }
                // An empty result keeps the old list untouched and only reports a refresh error.
                if (!data.hasContent()) {
                    mView.showRefreshError()
                } else {
                    // Clearing before addAll makes the list hold exactly the latest ranking, not
                    // an append onto it.
                    artifacts.clear()
                    artifacts.addAll(data.items)
                    mView.loadSucceeded()
                    mView.showRankArtifacts(data.rankInfo!!, artifacts)
                }
            } catch (e: UploadException) {
                mView.showToast(e.messageText ?: "")
            }
        }
    }

    override fun openProfile(context: Context, id: Long, fromSource: String?, fromPosition: String?) {
        ArtifactNavigator.openArtifactById(context, id, fromSource, fromPosition)
    }

    override fun likeArtifact(artifact: Artifact, isLike: Boolean) {
        if (artifact == null) {
            return
        }
        if (!AccountManager2.isLoggedIn()) {
            // Type 1 marks a like request, which is the only type restorePendingLike acts on.
            pendingLike = LikeRequest(1, artifact.id, isLike)
            (view as? ArtifactPageView)?.showError()
            return
        }
        // For example, two quick taps on artifact 42 send one request; the second tap returns here
        // because 42 is already in likeStates.
        if (likeStates.indexOfKey(artifact.id) >= 0) {
            return
        }
        likeStates.put(artifact.id, isLike)
        ArtifactRepository.getInstance().like(artifact, isLike, object : ApiCallback.Callback2<Boolean> {
            override fun onSuccess(data: Boolean) {
                handleLikeResult(data)
            }

            private fun handleLikeResult(isSuccess: Boolean) {
                // The event carries the artifact id and 1 for like or 0 for unlike, whatever the
                // isSuccess value is.
                EventBusUtils.post(
                    EventBusUtils.EventMessage(
                        7,
                        arrayOf(artifact.id, if (isLike) 1L else 0L)
                    )
                )
                likeStates.remove(artifact.id)
            }

            override fun onError(code: Int, message: String?) {
                // The stored state is read before it is removed and falls back to isLike if the
                // entry is gone; the view is then told the opposite state so it reverts the
                // change.
                val followFlag = likeStates[artifact.id] ?: isLike
                likeStates.remove(artifact.id)
                (view as? ArtifactPageView)?.onFollowChanged(artifact.id, !followFlag, false)
            }
        })

    }

    override fun reportArtifact(
        context: Context?, id: Long, type: Int,
        fromSource: String?, fromPosition: String?
    ) {
        ArtifactReporter.report(context, id, type, fromSource, fromPosition)
    }

    override fun reportExposure(
        context: Context,
        artifact: Artifact,
        fromSource: String,
        fromPosition: String
    ) {

    }

    override fun onArtifactAction(source: String?, position: Int, artifact: Artifact?, extra: String?) {
    }

    override fun isLoggedIn(context: Context?): Boolean {
        return AccountManager2.isLoggedIn()
    }

    override fun showArtifact(artifact: Artifact?) {
        artifact ?: return
        (view as? ArtifactPageView)?.showArtifact(artifact)
    }

    override fun deleteArtifact(artifact: Artifact) {
        launchMain {
            (view as? ArtifactPageView)?.hideLoading()
            try {
                val data = withContext(Dispatchers.IO) {
                    ArtifactRepository.getInstance().removeArtifact(artifact)
                }
                val view = view as? ArtifactPageView ?: return@launchMain
                view.showEmpty()
                if (data > 0) {
                    artifacts.remove(artifact)
                    view.onArtifactRemoved(artifact, artifacts)
                } else {
                    view.showLoading()
                }
            } catch (e: Exception) {
                (view as? ArtifactPageView)?.showLoading()
                (view as? ArtifactPageView)?.showEmpty()
            }


        }
    }

    override fun showArtifactDetail(artifact: Artifact?) {
        artifact ?: return
        (view as? ArtifactPageView)?.onArtifactUpdated(artifact)
    }

    override fun openTopic(context: Context, topic: String?, fromSource: String?) {
        SquareManager.getNavigator().openUserProfile(context as Activity, topic, fromSource)
    }

    /**
     * Only a pending type-1 like with no login is reverted in the view; pendingLike is cleared in
     * every case, so a later call does nothing.
     */
    fun restorePendingLike(success: Boolean, isLogin: Boolean) {
        val like = pendingLike
        if (like != null) {
            if (like.type == 1 && !isLogin) {
                val artifactId = like.item
                val isLike = like.value
                (view as? ArtifactPageView)?.onFollowChanged(artifactId, !isLike, false)
            }
        }
        pendingLike = null
    }
}
