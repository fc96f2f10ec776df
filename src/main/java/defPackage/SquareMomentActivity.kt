/*
 * Shows one square post with its source post and related posts in a vertical card list. onCreate
 * works out the post's id from the extras and hands the adapter its presenter, page name and id.
 * It then either shows a passed post at once or asks ArtifactDetailPresenter to load it by id.
 * showArtifact in turn asks for the related data, which showMission passes to the adapter. The
 * exception layout follows each load state, and its reload repeats the load with the same id.
 */
package defPackage

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.free.square.bean.Artifact
import com.belsaren.quanodor.free.square.bean.RelatedArtifact
import com.fennomex.camera.base.BaseActivity
import com.ptu.photoeditor.R
import quanodor.ArtifactDetailPresenter
import quanodor.ArtifactFlowAdapter
import quanodor.ArtifactPresenter

/**
 * A square post's page (ArtifactNavigator; deep link square_moment): the post (extra
 * "extra_artifact", or its id "extra_m_id", loaded by ArtifactDetailPresenter), then the post it was
 * made from and the related posts, in ArtifactFlowAdapter's cards. The cards' taps go to
 * ArtifactPresenter (like, report, the author's profile).
 */
class SquareMomentActivity : BaseActivity(), ArtifactDetailView, ArtifactCallback, ExceptionLayout.ReloadOnclickListener {
    private val detailPresenter = ArtifactDetailPresenter()
    private lateinit var artifactPresenter: ArtifactPresenter
    private val adapter = ArtifactFlowAdapter()
    /**
     * -1 means none of the three id sources in onCreate gave a usable id.
     */
    private var artifactId = -1L

    override fun getLayoutId() = R.layout.activity_square_moment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        attachPresenter(detailPresenter)
        artifactPresenter = ArtifactPresenter(this).also { attachPresenter(it) }
        val artifact = intent.getSerializableExtra("extra_artifact") as? Artifact
        // Sources are tried in order: the passed post's id, then a non-negative long extra, then
        // the same extra as numeric text. For example, a link whose extra_m_id is the string "42"
        // gives 42, because getLongExtra returns its -1 default when the value is a String.
        artifactId = artifact?.id ?: intent.getLongExtra("extra_m_id", -1L).takeIf { it >= 0 }
            ?: intent.getStringExtra("extra_m_id")?.toLongOrNull() ?: -1L
        findViewById<CommonTitleBar>(R.id.title_bar).setBackClickListener { finish() }
        // The adapter gets the presenter, page name and detail id before the list is attached, so
        // every card it binds already has them.
        adapter.setMomentCardPresenter(artifactPresenter)
        adapter.setPageName(intent.getStringExtra("form_source") ?: "")
        adapter.setDetailId(artifactId)
        findViewById<RecyclerView>(R.id.rv_moment).run {
            layoutManager = LinearLayoutManager(this@SquareMomentActivity)
            adapter = this@SquareMomentActivity.adapter
        }
        findViewById<ExceptionLayout>(R.id.exception_layout).setReloadOnclickListener(this)
        // A passed post skips the network; otherwise the presenter loads it by id, even when that
        // id is -1.
        if (artifact != null) showArtifact(artifact) else detailPresenter.loadArtifact(artifactId)
    }

    override fun onReloadOnclick() {
        detailPresenter.loadArtifact(artifactId)
    }

    override fun onLoadStart() {
        findViewById<ExceptionLayout>(R.id.exception_layout).setLayoutState(ExceptionLayout.LayoutState.LOADING)
    }

    override fun showArtifact(artifact: Artifact) {
        findViewById<ExceptionLayout>(R.id.exception_layout).setLayoutState(ExceptionLayout.LayoutState.DATA)
        adapter.setMainArtifact(artifact)
        // Related data is asked for only once the main post is shown, keyed by its id and its
        // author's user name, which may be null.
        detailPresenter.loadTagged(artifact.id, artifact.getAuthor()?.getUserName())
    }

    override fun showMission(relatedArtifact: RelatedArtifact) {
        adapter.setRelatedData(relatedArtifact)
    }

    /** The network failed (no connection, or the server did not answer). */
    override fun onLoadComplete() {
        findViewById<ExceptionLayout>(R.id.exception_layout).setLayoutState(ExceptionLayout.LayoutState.NO_NET)
    }

    override fun onLoadError() {
        findViewById<ExceptionLayout>(R.id.exception_layout).setLayoutState(ExceptionLayout.LayoutState.ERROR)
    }

    override fun onItemUpdated(position: Int, artifact: Artifact) {
        // Passing the artifact as the change payload lets the adapter rebind just that card.
        adapter.notifyItemChanged(position, artifact)
    }

    /** A like the server refused, or one made while signed out: the card is turned back. */
    override fun onFollowChanged(aId: Long, isFollow: Boolean, result: Boolean) {
        adapter.updateLikeState(aId, isFollow, true)
    }

    override fun showLoading() {
        // The list stays at half opacity until hideLoading sets it back to 1.
        findViewById<View>(R.id.rv_moment).alpha = 0.5f
    }

    override fun hideLoading() {
        findViewById<View>(R.id.rv_moment).alpha = 1f
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // onLoginResult gets true only when request 20001 returns result code 1001.
        if (requestCode == 20001) artifactPresenter.onLoginResult(resultCode == 1001, false)
    }
}
