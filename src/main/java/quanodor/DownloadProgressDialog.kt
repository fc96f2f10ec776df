/*
 * A non-cancelable download dialog that switches between a progress state (bar plus percent text)
 * and a failure state (icon plus message). Views are bound in onCreate, so every public setter
 * needs the dialog created first, usually through show(). The user leaves through
 * DownloadListener: the close icon reports onCancel and back reports onDismiss, and in both cases
 * the listener decides whether to close the dialog.
 */
package quanodor

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ellevan.edit.R
import defPackage.PercentProgressBar

class DownloadProgressDialog(context: Context) : Dialog(context, R.style.dialog) {
    private lateinit var progressBar: PercentProgressBar
    private lateinit var stateTextView: TextView
    private lateinit var progressTextView: TextView
    private lateinit var downloadFailView: ImageView

    var listener: DownloadListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.story_template_download_dialog)
        stateTextView = findViewById(R.id.tv_upload_state)
        downloadFailView = findViewById(R.id.iv_download_fail)
        progressBar = findViewById(R.id.progress_bar)
        progressTextView = findViewById(R.id.tv_progress_text)
        val cancelView = findViewById<ImageView>(R.id.iv_cancel)

        setCancelable(false)
        setCanceledOnTouchOutside(false)
        cancelView.setOnClickListener {
            listener?.onCancel()
        }
        // Each creation starts in the downloading state at 0%.
        showDownloadingState()
    }

    private fun showDownloadingState() {
        progressBar.visibility = View.VISIBLE
        progressTextView.visibility = View.VISIBLE
        downloadFailView.visibility = View.GONE
        stateTextView.setText(R.string.store_downloading)
        setProgress(0)
    }

    /**
     * Takes a whole percent; 45 shows "45%" and passes 0.45 to the bar.
     */
    fun setProgress(progress: Int) {
        progressTextView.text = "$progress%"
        progressBar.setProgress(progress / 100f)
    }

    fun setPercentFixed(fixed: Boolean) {
        progressBar.setFixedPercentage(fixed)
    }

    fun showMessage(message: String) {
        stateTextView.text = message
    }

    /**
     * Hides the bar and percent text and shows the fail icon with the stored fail string;
     * showError does the same with caller-supplied text.
     */
    fun showDownloadFailed() {
        progressTextView.visibility = View.GONE
        progressBar.visibility = View.GONE
        stateTextView.text = context.resources.getText(R.string.store_download_fail)
        downloadFailView.visibility = View.VISIBLE
    }

    fun showError(errorString: String) {
        progressTextView.visibility = View.GONE
        progressBar.visibility = View.GONE
        stateTextView.text = errorString
        downloadFailView.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // With cancelable off, super does not close the dialog, so back only notifies the
        // listener.
        super.onBackPressed()
        listener?.onDismiss()
    }

    interface DownloadListener {
        fun onCancel()
        fun onDismiss()
    }
}
