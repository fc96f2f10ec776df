/*
 * Wires a presenter-driven ranked list into a fragment. onViewCreated builds and attaches a
 * SquareArtifactPresenter, hands that same instance to the RankAdapter on the RecyclerView, and
 * registers the fragment as the ExceptionLayout's retry listener. The presenter answers through
 * the ArtifactPageView methods, which map loading, success, errors and emptiness onto
 * ExceptionLayout states and pass list changes to the adapter. Loading starts from outside with
 * loadData once the view exists, and is repeated through reload or the state view's retry.
 */
package com.fennomex.camera.lite.square.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.free.square.bean.Artifact
import com.belsaren.quanodor.free.square.bean.RankInfo
import com.fennomex.camera.lite.square.R
import com.fennomex.camera.lite.utils.ToastUtils2
import defPackage.ArtifactNavigator
import defPackage.ArtifactPageView
import defPackage.ExceptionLayout
import defPackage.LoginDialogActivity
import quanodor.PresenterFragment
import quanodor.RankAdapter
import quanodor.SquareArtifactPresenter
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The rank page's post rank (RankActivity's first tab): the ranked posts from
 * SquareArtifactPresenter in RankAdapter's cards. Loads once (loadData) until reload. A like while
 * signed out asks for the login (request 20001, whose result RankActivity hands back through
 * updateState and reload).
 */
class RankPostFragment : PresenterFragment(), ArtifactPageView, ExceptionLayout.ReloadOnclickListener {
    private var presenter: SquareArtifactPresenter? = null
    private var adapter: RankAdapter? = null
    private var stateView: ExceptionLayout? = null
    /**
     * Keeps loadData from requesting twice; reload and a newly created view clear it.
     */
    private var isDataRequested = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.square_rank_post_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is attached first, and the adapter is built on the same instance.
        val rankPresenter = SquareArtifactPresenter().also { attachPresenter(it) }
        presenter = rankPresenter
        adapter = RankAdapter(rankPresenter)
        view.findViewById<RecyclerView>(R.id.rv_post).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@RankPostFragment.adapter
        }
        stateView = view.findViewById<ExceptionLayout>(R.id.page_load_state_view).also { it.setReloadOnclickListener(this) }
        // A recreated view starts out unrequested, so the next loadData fetches for the new
        // adapter.
        isDataRequested = false
    }

    fun loadData() {
        // Before onViewCreated the presenter is null and the call returns without setting the
        // flag, so a later call still loads.
        if (isDataRequested || presenter == null) return
        isDataRequested = true
        presenter?.loadArtifacts()
    }

    fun reload() {
        isDataRequested = false
        loadData()
    }

    /** The login's result: a like made while signed out is turned back unless the login went through. */
    fun updateState(refresh: Boolean, granted: Boolean) {
        presenter?.restorePendingLike(refresh, granted)
    }

    override fun onReloadOnclick() {
        reload()
    }

    override fun beginLoading() {
        stateView?.setLayoutState(ExceptionLayout.LayoutState.LOADING)
    }

    override fun loadSucceeded() {
        stateView?.setLayoutState(ExceptionLayout.LayoutState.DATA)
    }

    /**
     * A refresh error and an empty result share EMPTY_NO_TRY; only a request error shows NO_NET.
     */
    override fun showRefreshError() {
        stateView?.setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
    }

    override fun showRequestError() {
        stateView?.setLayoutState(ExceptionLayout.LayoutState.NO_NET)
    }

    override fun showEmpty() {
        stateView?.setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
    }

    override fun showToast(message: String) {
        context?.let { ToastUtils2.show(it, message) }
    }

    override fun showRankArtifacts(rankInfo: RankInfo, artifacts: MutableList<Artifact>) {
        // Two formats in the device locale, day and month for the period's start and end, and day,
        // month, hours and minutes for the publish time, joined with the two labels from string
        // resources.
        val format = SimpleDateFormat("MM/dd", Locale.getDefault())
        val tip = getString(R.string.rank_period) + ": " + format.format(rankInfo.startTime) + " - " +
            format.format(rankInfo.endTime) + " " + getString(R.string.rank_update) + ":" +
            SimpleDateFormat("MM/dd HH:mm", Locale.getDefault()).format(rankInfo.publishTime)
        adapter?.setDataWithRankTip(artifacts, tip)
    }

    override fun showArtifact(artifact: Artifact) {
        // Opens the artifact with the source tag "post_rank"; it is skipped once the fragment is
        // detached.
        context?.let { ArtifactNavigator.openArtifact(it, artifact, "post_rank", null) }
    }

    override fun onArtifactRemoved(removed: Artifact, artifacts: MutableList<Artifact>) {
        adapter?.removeArtifact(removed, artifacts)
    }

    override fun onArtifactUpdated(artifact: Artifact) {
        // Like changes pass false as the third argument and follow changes pass true, both matched
        // by id in updateLikeState.
        adapter?.updateLikeState(artifact.id, artifact.liked, false)
    }

    /** A like while signed out: the login. */
    override fun showError() {
        // Starts only while the fragment has an activity, with the same source tag that
        // showArtifact uses.
        activity?.let { LoginDialogActivity.start(it, 20001, "post_rank") }
    }

    override fun onFollowChanged(aId: Long, isFollow: Boolean, result: Boolean) {
        adapter?.updateLikeState(aId, isFollow, true)
    }
}
