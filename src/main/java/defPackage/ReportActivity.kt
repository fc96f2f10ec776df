/*
 * Lets the user report one artifact. A report view hands back the chosen reason position and a
 * text, which are sent through the artifact repository with this activity as the callback. The
 * artifact and mission ids come from the intent, and the screen closes at once without a
 * non-negative artifact id. The submitting flag blocks a second submit until the result or error
 * arrives. The pending request id is kept so onDestroy can cancel it.
 */
package defPackage

import android.os.Bundle
import android.widget.ImageView
import com.belsaren.quanodor.free.square.bean.Artifact
import com.belsaren.quanodor.free.square.bean.Mission
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.square.R
import com.fennomex.camera.lite.utils.ToastUtils2
import quanodor.ApiCallback
import quanodor.ArtifactRepository
import quanodor.DialogHelper
import quanodor.LoadingDialog

class ReportActivity : BaseActivity(), ApiCallback.Callback2<Boolean> {
    private var loadingDialog: LoadingDialog? = null
    private var submitting = false
    /**
     * Stays -1 until a report is sent. onDestroy passes this value to the cancel call either way.
     */
    private var requestId = -1L

    private var artifactId = -1L
    /**
     * A missing mission id does not close the screen; the -1 is sent as is.
     */
    private var missionId = -1L

    override fun getLayoutId() = R.layout.square_activity_report_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        artifactId = intent?.getLongExtra("extra_a_id", -1) ?: -1
        missionId = intent?.getLongExtra("extra_m_id", -1) ?: -1
        if (artifactId < 0) {
            closeWithoutAnimation()
            return
        }

        findViewById<ReportView>(R.id.report_view).onSubmitListener = { position, content ->
            submitReport(position, content)
        }

        loadingDialog = LoadingDialog(this)
        loadingDialog?.setCancelable(false)
        loadingDialog?.setMessage(R.string.square_moment_upload_going)

        findViewById<ImageView>(R.id.title_bar_back).setOnClickListener {
            closeWithoutAnimation()
        }
    }

    private fun submitReport(position: Int, content: String) {
        if (submitting) {
            return
        }
        submitting = true
        DialogHelper.show(loadingDialog)
        // Builds a minimal artifact that carries only the two ids needed for the report.
        val artifact = Artifact()
        artifact.artifactId = artifactId
        artifact.mission = Mission()
        artifact.mission?.missionId = missionId

        val repository = ArtifactRepository.getInstance()
        // The reason is sent one-based, so the view's position 0 is sent as "1".
        requestId = repository.reportArtifact(artifact, (position + 1).toString(), content, this)
    }

    override fun onSubmitResult(result: Boolean) {
        submitting = false
        // The flag is cleared first. On a finishing or destroyed screen, the toast, the dialog
        // dismissal and the close are skipped.
        if (isDestroyed || isFinishing) {
            return
        }
        ToastUtils2.showToast(applicationContext, applicationContext.getString(R.string.square_report_ret_tip_succeed))
        DialogHelper.dismiss(loadingDialog)
        closeWithoutAnimation()
    }

    /**
     * On failure the screen stays open with the flag cleared, so the user can submit again.
     */
    override fun onSubmitError(code: Int, message: String?) {
        submitting = false
        if (!isDestroyed && !isFinishing) {
            DialogHelper.dismiss(loadingDialog)
            ToastUtils2.showToast(applicationContext, applicationContext.getString(R.string.square_report_ret_tip_failed))
        }
    }

    private fun closeWithoutAnimation() {
        finish()
        overridePendingTransition(-1, -1)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending report, if any, so no callback arrives after destruction.
        ApiCallback.cancelRequests(longArrayOf(requestId))
    }
}
