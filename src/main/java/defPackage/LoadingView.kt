/*
 * A frame overlay that inflates a progress-bar layout; show and hide toggle its visibility
 * together with the loading flag.
 */
package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.fennomex.camera.widget.R

class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var loading = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_loading_white_progressbar, this)
        // Clickable so taps on the visible overlay are consumed instead of reaching views beneath
        // it.
        isClickable = true
    }

    fun show() {
        tag = null
        loading = true
        visibility = VISIBLE
    }

    fun hide() {
        loading = false
        visibility = GONE
    }
}
