/*
 * Shows the artifacts of the mission passed in the launching intent as a two-column grid, and
 * opens a tapped artifact through the square navigator. onCreate sets up the grid, then the back
 * button, then reads the intent, so the adapter created in initData has a RecyclerView to attach
 * to. The source, position and mission read from the intent stay in fields. They are used by the
 * screen-level log event in onStart and by the log entry for each tap.
 */
package defPackage

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.free.square.bean.Artifact
import com.belsaren.quanodor.free.square.bean.Mission
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.square.R
import com.fennomex.camera.lite.square.SquareManager
import com.fennomex.camera.lite.utils.ClickUtils
import quanodor.GridSpacingDecoration
import quanodor.MomentAdapter
import quanodor.SquareEventLogger

class MomentTemplateActivity : BaseActivity() {
    private var formSource: String? = null
    /**
     * Falls back to formSource when the intent carries no from_position extra.
     */
    private var fromPosition: String? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: MomentAdapter? = null
    private var mission: Mission? = null

    override fun getLayoutId() = R.layout.square_moment_template_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initRecyclerView()
        initTitleBar()
        initData()
    }

    override fun onStart() {
        super.onStart()
        // onStart follows onCreate, so the fields set in initData are already filled here. It
        // fires again each time the screen returns to the foreground, for example after coming
        // back from an opened artifact.
        SquareEventLogger.logFeedAction("challenge_reuse_template", formSource, fromPosition, mission?.missionId.toString(), null)
    }

    private fun initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = GridLayoutManager(this, 2)
        recyclerView?.addItemDecoration(GridSpacingDecoration(this))
    }

    private fun initTitleBar() {
        findViewById<CommonTitleBar>(R.id.title_bar).setBackClickListener {
            if (ClickUtils.isValidClick()) {
                finish()
            }
        }
    }

    private fun initData() {
        val intent = intent
        if (intent == null) {
            finish()
            return
        }
        formSource = intent.getStringExtra("form_source")
        fromPosition = intent.getStringExtra("from_position")
        mission = intent.getParcelableExtra("extra_mission")
        if (fromPosition == null) {
            fromPosition = formSource
        }
        // The adapter and its click handler are created only once, even if initData were run
        // again.
        if (adapter == null) {
            adapter = MomentAdapter()
            recyclerView?.adapter = adapter
            adapter?.itemClickListener = { artifact, position ->
                artifact?.let {
                    openArtifact(it)
                    // Logs the tapped grid position and artifact id, using 0 as the mission id
                    // when no mission was passed.
                    SquareEventLogger.logChallengeReuseTemplate((mission?.missionId ?: 0L).toString(), position, it.artifactId)
                }
            }
        }
        mission?.artifacts?.let {
            // An empty or missing artifact list leaves the adapter without data, so the grid stays
            // empty.
            if (it.size > 0) {
                adapter?.setArtifacts(it)
            }
        }
    }

    private fun openArtifact(artifact: Artifact) {
        // Passes an empty string as the third argument and forwards the current mission along with
        // the artifact's own data.
        SquareManager.getNavigator().openMission(this, "challenge_reuse_template", "", artifact.winArtsJson, artifact.artifactId, mission)
    }
}
