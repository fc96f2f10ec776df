/*
 * A non-cancelable dialog that shows upload progress as a bar plus percent text and starts at 0%
 * each time it is created. Callers push updates through setProgress. Because the views are bound
 * in onCreate, setProgress must only be called after the dialog has been created.
 */
package quanodor

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ellevan.edit.R
import defPackage.PercentProgressBar

class UploadProgressDialog(context: Context) : Dialog(context, R.style.dialog) {
    private lateinit var progressBar: PercentProgressBar
    private lateinit var stateTextView: TextView
    private lateinit var progressTextView: TextView

    private var listener: CancelListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.progress_dialog)
        stateTextView = findViewById(R.id.tv_upload_state)
        progressBar = findViewById(R.id.progress_bar)
        progressTextView = findViewById(R.id.tv_progress_text)

        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Fixed-percentage mode is switched on for the bar each time the dialog is created.
        progressBar.setFixedPercentage(true)
        showProgress()
    }



    private fun showProgress() {
        progressBar.visibility = View.VISIBLE
        progressTextView.visibility = View.VISIBLE
        setProgress(0)
    }

    /**
     * Takes a whole percent; 80 shows "80%" and passes 0.8 to the bar.
     */
    fun setProgress(progress: Int) {
        progressTextView.text = "$progress%"
        progressBar.setProgress(progress / 100f)
    }

    override fun onBackPressed() {
        // With cancelable off, super does not close the dialog on back.
        super.onBackPressed()
        listener?.onCancel()
    }

    interface CancelListener {
        fun onCancel()
    }
}
