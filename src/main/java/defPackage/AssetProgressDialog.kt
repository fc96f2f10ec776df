/*
 * A non-cancelable dialog built entirely in code: a banner image, a horizontal bar out of 100 and
 * a cancel button stacked in a centred column. Callers store the asset's type and id on it, load
 * the banner by URL and push percentages through setProgress. The cancel button tells the cancel
 * listener before closing.
 */
package defPackage

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.bumptech.glide.Glide

/**
 * The progress of one store material's download: its banner, a bar, and a cancel button. It closes
 * itself when the progress reaches 100.
 */
class AssetProgressDialog(context: Context, private var cancelListener: OnCancelListener?) : Dialog(context) {

    interface OnCancelListener {
        fun onCancel()
    }

    interface ErrorListener {
        fun onError(errorCode: Int, message: String?)
    }

    private val imageView = ImageView(context)
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private var errorListener: ErrorListener? = null
    var assetType = 0
        private set
    var assetId: String? = null
        private set

    init {
        // Sixteen dp in pixels. At density 2.0 this is 32 px, so the banner is 384 by 256 px and
        // the bar 384 px wide.
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(pad, pad, pad, pad)
        }
        root.addView(imageView, LinearLayout.LayoutParams(pad * 12, pad * 8))
        root.addView(progressBar, LinearLayout.LayoutParams(pad * 12, LinearLayout.LayoutParams.WRAP_CONTENT))
        root.addView(Button(context).apply {
            setText(android.R.string.cancel)
            setOnClickListener {
                // The listener may be null, whether it came from the constructor or from
                // setOnCancelListener. It is called before dismiss.
                cancelListener?.onCancel()
                dismiss()
            }
        })
        setContentView(root)
        // Back presses and outside taps do not close it, so leaving early goes through the cancel
        // button and its listener.
        setCancelable(false)
    }

    fun setOnCancelListener(listener: OnCancelListener?) {
        cancelListener = listener
    }

    fun setErrorListener(listener: ErrorListener?) {
        errorListener = listener
    }

    fun setAssetInfo(type: Int, id: String?) {
        assetType = type
        assetId = id
    }

    fun setImageUrl(url: String?) {
        Glide.with(context).load(url).into(imageView)
    }

    fun setProgress(percent: Int) {
        progressBar.progress = percent
        // Values over 100 also close it. Only a dialog still on screen is dismissed by a late
        // update.
        if (percent >= 100 && isShowing) dismiss()
    }
}
