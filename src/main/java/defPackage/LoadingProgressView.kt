/*
 * Inflates a circular progress layout into this frame and keeps a loading flag that showLoading
 * and hideLoading switch together with the view's visibility.
 */
package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.fennomex.camera.widget.R

/**
 * Circular loading indicator overlay.
 */
class LoadingProgressView : FrameLayout {
    /**
     * Only showLoading and hideLoading change this flag, so setting visibility directly leaves
     * isLoading out of step with what is on screen.
     */
    private var loading = false

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_loading_circle_progressbar, this)
        isClickable = true // 禁止被点击事件穿透
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    fun isLoading(): Boolean {
        return loading
    }

    fun showLoading() {
        tag = null
        loading = true
        visibility = View.VISIBLE
    }

    fun hideLoading() {
        loading = false
        visibility = View.GONE
    }
}
