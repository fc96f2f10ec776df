/*
 * Shows an upload's progress and outcome in a non-cancelable dialog and forwards its button
 * presses to an UploadProgressListener. Views are bound in onCreate, so each show or set method
 * may run only after the dialog has been shown; before that, the lateinit fields throw. Each show
 * method sets the same group of views to one state. Uploading shows the progress bar and the
 * cancel icon. The failure and retry states show the retry buttons. Success shows only the finish
 * image and its text.
 */
package quanodor

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fennomex.camera.lite.materialugc.R
import com.fennomex.camera.lite.utils.DensityUtils
import defPackage.CircularProgressBar
import kotlin.jvm.JvmStatic

class UploadProgressDialog2 private constructor(context: Context) : Dialog(context, R.style.dialog) {

    private lateinit var constraintLayout: ConstraintLayout
    private lateinit var progressBar: CircularProgressBar

    private lateinit var stateTextView: TextView
    private lateinit var progressTextView: TextView
    private lateinit var cancelView: ImageView
    private lateinit var noRetryView: TextView
    private lateinit var retryView: TextView
    private lateinit var stateImageView: ImageView
    private lateinit var operationView: View
    private lateinit var stateContainer: View
    private lateinit var frameLayout: View
    private lateinit var lineView: View

    /**
     * Holds 27dp in pixels, set in onCreate. It pads the bottom of the state area while uploading
     * and on success, and is cleared whenever the retry buttons show.
     */
    private var bottomPadding: Int = 0
    var listener: UploadProgressListener? = null

    companion object Factory {
        @JvmStatic
        fun create(context: Context): UploadProgressDialog2 {
            return UploadProgressDialog2(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mugc_layout_material_upload_dialog)

        stateTextView = findViewById(R.id.upload_state_txt)
        stateImageView = findViewById(R.id.upload_state_img)
        progressBar = findViewById(R.id.progress_bar)
        progressTextView = findViewById(R.id.progress_text)
        cancelView = findViewById(R.id.cancel_button)
        noRetryView = findViewById(R.id.no_retry)
        retryView = findViewById(R.id.retry)
        operationView = findViewById(R.id.operation_container)
        stateContainer = findViewById(R.id.state_container)
        frameLayout = findViewById(R.id.frame_layout)
        constraintLayout = findViewById(R.id.upload_dialog_container)
        lineView = findViewById(R.id.line)

        // With both turned off, back presses and outside touches do not dismiss the dialog, so it
        // stays up until code dismisses it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        noRetryView.setOnClickListener {
            listener?.onCancel()
        }

        retryView.setOnClickListener {
            listener?.onRetry()
        }

        // The corner cancel icon and the no-retry button both report onCancel, so the listener
        // cannot tell them apart.
        cancelView.setOnClickListener {
            listener?.onCancel()
        }

        bottomPadding = DensityUtils.dp2px(context, 27f)
    }

    fun showUploading() {
        // Clears the bar and the state image left by an earlier failure or success, so a retry
        // starts from an empty bar with no status image.
        progressBar.reset()
        progressBar.visibility = View.VISIBLE
        cancelView.visibility = View.VISIBLE
        operationView.visibility = View.GONE
        progressTextView.visibility = View.VISIBLE
        stateImageView.setImageDrawable(null)
        stateTextView.setText(R.string.square_moment_upload_going)
        stateContainer.setPadding(0, 0, 0, bottomPadding)
    }

    /**
     * Only replaces the text; the caller formats it, and the bar itself is not advanced here.
     */
    fun setProgressText(progressText: String) {
        progressTextView.text = progressText
    }

    /**
     * Shows the failure image and both retry buttons, using whatever labels those buttons
     * currently hold.
     */
    fun showUploadFailed() {
        progressTextView.visibility = View.GONE
        progressBar.visibility = View.GONE
        operationView.visibility = View.VISIBLE
        cancelView.visibility = View.GONE
        stateTextView.text = context.resources.getText(R.string.mugc_upload_failed_with_retry)

        stateImageView.setImageDrawable(context.resources.getDrawable(R.drawable.upload_progress_failed_bg))
        stateContainer.setPadding(0, 0, 0, 0)
    }

    /**
     * Joins the two resource strings with a comma and a space, so texts A and B appear as "A, B".
     */
    fun showDownloadFailed() {
        progressTextView.visibility = View.GONE
        progressBar.visibility = View.GONE
        operationView.visibility = View.VISIBLE
        cancelView.visibility = View.GONE

        val failText = context.resources.getText(R.string.store_download_fail).toString()
        val retryText = context.resources.getText(R.string.store_tap_retry).toString()

        stateTextView.text = "$failText, $retryText"
        stateImageView.setImageDrawable(context.resources.getDrawable(R.drawable.upload_progress_failed_bg))
        stateContainer.setPadding(0, 0, 0, 0)
    }

    /**
     * Uses the same layout as showUploadFailed, but the caller supplies the status text and both
     * button labels.
     */
    fun showRetryState(retry: String, noRetry: String, tips: String) {
        progressTextView.visibility = View.GONE
        progressBar.visibility = View.GONE
        operationView.visibility = View.VISIBLE
        cancelView.visibility = View.GONE

        stateTextView.text = tips
        noRetryView.text = noRetry
        retryView.text = retry


        stateImageView.setImageDrawable(context.resources.getDrawable(R.drawable.upload_progress_failed_bg))
        stateContainer.setPadding(0, 0, 0, 0)
    }

    fun showSuccess() {
        progressBar.visibility = View.GONE
        progressTextView.visibility = View.GONE
        operationView.visibility = View.GONE
        cancelView.visibility = View.GONE
        stateTextView.setText(R.string.send_success)
        stateImageView.setImageDrawable(context.resources.getDrawable(R.drawable.upload_progress_finish_bg))
        stateContainer.setPadding(0, 0, 0, bottomPadding)
    }

    fun setNoRetryText(text: String) {
        noRetryView.text = text
    }

    fun setRetryText(text: String) {
        retryView.text = text
    }

    /**
     * Narrows the dialog to its content width, hides frameLayout, fixes the status text at 80dp
     * tall and shows the divider. No other method restores these settings, so later states keep
     * this compact layout.
     */
    fun showTipsOnly(text: String) {
        val layoutParams = constraintLayout.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        constraintLayout.layoutParams = layoutParams

        frameLayout.visibility = View.GONE

        progressTextView.visibility = View.GONE
        progressBar.visibility = View.GONE
        operationView.visibility = View.VISIBLE
        cancelView.visibility = View.GONE

        val textLayoutParams = stateTextView.layoutParams
        textLayoutParams.height = ScreenUtils.dp2px(context, 80f)
        stateTextView.layoutParams = textLayoutParams
        stateTextView.text = text

        lineView.visibility = View.VISIBLE

        stateImageView.setImageDrawable(context.resources.getDrawable(R.drawable.upload_progress_failed_bg))
        stateContainer.setPadding(0, 0, 0, 0)
    }

    interface UploadProgressListener {
        fun onRetry()
        fun onCancel()
        fun onBackPressed2()
    }

    /**
     * Because the dialog is not cancelable, super leaves it showing; the listener is still told
     * through onBackPressed2.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        listener?.onBackPressed2()
    }
}
