/*
 * Lists the square's missions followed by its posts in one RecyclerView. Its SquareAdapter also
 * takes ad items from a NativeFlowAdManager. Loading is chained: missions are fetched first, then
 * posts, and both reach the adapter together. Each step drives an ExceptionLayout between loading,
 * data, empty, no-network and error states, and its reload button restarts the chain. Card actions
 * come back through the listener and callback interfaces, with likes, missions and topics handed
 * to ArtifactPresenter; the ad manager is released on destroy.
 */
package defPackage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.free.square.bean.Artifact
import com.belsaren.quanodor.free.square.bean.Mission
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.ad.NativeFlowAdManager
import com.fennomex.camera.lite.square.SquareManager
import com.ptu.photoeditor.R
import quanodor.AdPlacementKeys
import quanodor.ApiCallback
import quanodor.ArtifactPresenter
import quanodor.ArtifactRepository
import quanodor.NativeAdBean
import quanodor.SquareAdapter
import quanodor.SquareContract

/**
 * The square's page (deep link square_main): its missions, then its latest posts with the flow's ad
 * entries (NativeFlowAdManager, placements 34/35), in SquareAdapter. A mission opens through the
 * square's navigator (openMissionPage); a post card opens the post (ArtifactNavigator), and its
 * like, report and author go to ArtifactPresenter, as on a post's page.
 */
class SquareMainActivity : BaseActivity(), SquareContract.ItemListener, ArtifactCallback, ExceptionLayout.ReloadOnclickListener {
    private lateinit var artifactPresenter: ArtifactPresenter
    private lateinit var adapter: SquareAdapter
    private var adManager: NativeFlowAdManager? = null

    override fun getLayoutId() = R.layout.activity_square_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        artifactPresenter = ArtifactPresenter(this).also { attachPresenter(it) }
        findViewById<CommonTitleBar>(R.id.title_bar).setBackClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.rv_square)
        list.layoutManager = LinearLayoutManager(this)
        val ads = NativeFlowAdManager(this, 34, AdPlacementKeys.challengeFeedsTopKey, 35, AdPlacementKeys.challengeFeedsKey,
            "challenge_page", object : NativeFlowAdManager.AdEventListener {
                override fun onEvent(event: Int, bundle: Bundle?) {}

                override fun onAdShown(index: Int, ad: NativeAdBean?) {
                    // onAdShown swaps the item at index for the ad, while onAdShownWithFlag
                    // inserts a new ad item at anchorPosition. Both ignore a null ad.
                    if (ad != null) adapter.replaceAdItem(index, ad)
                }

                override fun onAdShownWithFlag(anchorPosition: Int, ad: NativeAdBean?, lock: Boolean) {
                    if (ad != null) adapter.insertAdItem(anchorPosition, ad, true)
                }
            }, list)
        adManager = ads
        adapter = SquareAdapter(this, getString(R.string.square_artifacts), ads, this)
        adapter.setFromSource(intent.getStringExtra("form_source"))
        list.adapter = adapter
        findViewById<ExceptionLayout>(R.id.exception_layout).setReloadOnclickListener(this)
        load()
    }

    override fun onReloadOnclick() {
        load()
    }

    /** The missions, then the posts; an answer with neither shows the empty state. */
    private fun load() {
        // The loading state is shown at the start of every load, including retries from the reload
        // button.
        showState(ExceptionLayout.LayoutState.LOADING)
        ArtifactRepository.getInstance().getMissions(object : ApiCallback.Callback2<List<Mission>> {
            override fun onSuccess(result: List<Mission>) {
                // The missions are copied to a mutable list and carried into the posts request, so
                // nothing is shown until both requests answer.
                loadArtifacts(ArrayList(result))
            }

            // A failed missions request ends the chain, and posts are not requested.
            override fun onError(errorCode: Int, errorMsg: String?) = showError(errorCode)
        })
    }

    private fun loadArtifacts(missions: MutableList<Mission>) {
        ArtifactRepository.getInstance().getArtifacts(object : ApiCallback.Callback2<List<Artifact>> {
            override fun onSuccess(result: List<Artifact>) {
                // The reply may arrive after the activity is gone; in that case the adapter and
                // views are left untouched.
                if (isDestroyed) return
                adapter.setData(missions, result)
                // EMPTY_NO_TRY is chosen when hasData is false after both lists are set.
                showState(if (adapter.hasData()) ExceptionLayout.LayoutState.DATA else ExceptionLayout.LayoutState.EMPTY_NO_TRY)
            }

            override fun onError(errorCode: Int, errorMsg: String?) = showError(errorCode)
        })
    }

    private fun showError(errorCode: Int) {
        // Only ApiCallback.ERROR_NETWORK maps to the no-network state; any other code shows the
        // generic error.
        showState(if (errorCode == ApiCallback.ERROR_NETWORK) ExceptionLayout.LayoutState.NO_NET else ExceptionLayout.LayoutState.ERROR)
    }

    private fun showState(state: ExceptionLayout.LayoutState) {
        // This is skipped once the activity is destroyed, because callbacks from either request
        // can arrive late.
        if (!isDestroyed) findViewById<ExceptionLayout>(R.id.exception_layout).setLayoutState(state)
    }

    override fun onMissionClick(mission: Mission) {
        SquareManager.getNavigator().openMissionPage(this, mission)
    }

    override fun likeArtifact(artifact: Artifact, isLike: Boolean) {
        artifactPresenter.likeArtifact(artifact, isLike)
    }

    override fun openMission(artifact: Artifact) {
        artifactPresenter.openMission(artifact)
    }

    override fun openTopic(context: Context, label: String?, from: String?) {
        artifactPresenter.openTopic(context, label, from)
    }

    override fun onItemUpdated(position: Int, artifact: Artifact) {
        // Passes the artifact as the change payload for that row.
        adapter.notifyItemChanged(position, artifact)
    }

    /** A like the server refused, or one made while signed out: the card is turned back. */
    override fun onFollowChanged(aId: Long, isFollow: Boolean, result: Boolean) {
        adapter.updateLikeState(aId, isFollow, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 20001 is handled; the presenter is told whether resultCode equals 1001.
        if (requestCode == 20001) artifactPresenter.onLoginResult(resultCode == 1001, false)
    }

    override fun onDestroy() {
        // The ad manager is released before super.onDestroy, while the activity still exists.
        adManager?.release()
        super.onDestroy()
    }
}
