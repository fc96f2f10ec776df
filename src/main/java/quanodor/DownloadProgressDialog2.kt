/*
 * Shows a non-cancelable full-screen dialog with a circular progress bar, a percent label and a
 * status line. It reports the cancel icon and the back key to a DownloadListener. onCreate binds
 * the views and then calls initView, which sets the status text and resets progress to 0.
 * setProgress, setFixedPercentage and setSpinSpeed therefore work only after the dialog has been
 * created, because the lateinit fields are unset before that.
 */
package quanodor

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.belsaren.quanodor.gallery.R
import defPackage.CircularProgressBar

/**
 * The default textId of -1 selects the built-in downloading string.
 */
class DownloadProgressDialog2(context: Context, private val textId: Int = -1) :
    Dialog(context, R.style.dialog) {

    private lateinit var progressBar: CircularProgressBar
    private lateinit var progressText: TextView
    private lateinit var stateText: TextView
    var listener: DownloadListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.download_dialog)

        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        
        stateText = findViewById(R.id.tv_state)
        progressBar = findViewById(R.id.progress_bar)
        progressText = findViewById(R.id.tv_progress_text)
        val cancelImg = findViewById<ImageView>(R.id.iv_cancel)
        setCancelable(false)

        setCanceledOnTouchOutside(false)
        cancelImg.setOnClickListener {
            // Only notifies the listener. The dialog stays open until the listener dismisses it.
            listener?.onCancel()
        }
        initView()
    }

    private fun initView() {
        // Any value at or below -1 falls back to the default string.
        if (textId <= -1) {
            setStateText(R.string.store_downloading)
        } else {
            setStateText(textId)
        }
    }

    private fun setStateText(textRes: Int) {
        progressBar.visibility = View.VISIBLE
        stateText.setText(textRes)
        setProgress(0)
    }

    /**
     * Expects 0..100 with no clamping. For example, 45 shows "45%" and sets the bar to 0.45.
     */
    fun setProgress(progress: Int) {
        progressText.text = "$progress%"
        progressBar.setProgress(progress / 100f)
    }

    fun setFixedPercentage(fixedPercentage: Boolean) {
        progressBar.setFixedPercentage(fixedPercentage)
    }

    fun setSpinSpeed(speed: Float) {
        progressBar.setSpinSpeed(speed)
    }

    /**
     * Because the dialog is not cancelable, super does not close it, and onBack leaves the
     * decision to the listener.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        listener?.onBack()
    }

    interface DownloadListener{
        fun onCancel()
        fun onBack()
    }
}
