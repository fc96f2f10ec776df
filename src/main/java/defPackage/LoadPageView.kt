/*
 * Full-page status overlay for loading and failure states. It inflates its own layout and keeps
 * references to an icon, a spinner, a failure message and a retry label. setLoading shows the
 * overlay with the spinner on or off, and always hides the three error views. setErrorState either
 * shows those error views with an icon and text chosen by result code, or hides the whole overlay.
 * Both public methods set the root visibility themselves, so callers need no separate show or hide
 * call.
 */
package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.fennomex.camera.lite.store.R
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode

class LoadPageView(
        context: Context, attrs: AttributeSet?, defStyleAttrs: Int
) : FrameLayout(context, attrs, defStyleAttrs) {

    private var mContext: Context? = null
    private var iconView: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var failedTextView: TextView? = null
    private var retryTextView: TextView? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        this.mContext = context
        // Inflating with this as the root attaches the layout's views to this frame, so the
        // findViewById lookups below can find them. A lookup stays null if its id is absent from
        // the layout, and every later access goes through ?.
        LayoutInflater.from(context).inflate(R.layout.solid_store_load_page, this)
        iconView = findViewById(R.id.store_load_icon)
        progressBar = findViewById(R.id.m_progressBar)
        failedTextView = findViewById(R.id.store_failed_page_tv)
        retryTextView = findViewById(R.id.store_load_failed_retry)
    }

    fun setLoading(isLoading: Boolean) {
        visibility = View.VISIBLE
        if (isLoading) {
            progressBar?.visibility = View.VISIBLE
        } else {
            progressBar?.visibility = View.GONE
        }
        setErrorVisibility(View.GONE)
    }

    /**
     * A null code falls to the else branch and gets the generic failure icon and text. Passing
     * false ignores code and hides the overlay, the spinner and the error views.
     */
    fun setErrorState(isError: Boolean, code: ResultCode?) {
        if (isError) {
            visibility = VISIBLE
            progressBar?.visibility = GONE
            setErrorVisibility(View.VISIBLE)
            when (code) {
                ResultCode.CODE_NO_NETWORK -> {
                    iconView?.setImageResource(R.drawable.icon_g_no_net)
                    failedTextView?.text = context.resources.getString(R.string.no_network)
                }

                ResultCode.CODE_DATA_NULL -> {
                    iconView?.setImageResource(R.drawable.icon_g_empty)
                    failedTextView?.text = context.resources.getString(R.string.community_no_data)
                }

                else -> {
                    iconView?.setImageResource(R.drawable.icon_g_error)
                    failedTextView?.text = context.resources.getString(R.string.store_load_failed)
                }
            }
        } else {
            setErrorVisibility(View.GONE)
            visibility = View.GONE
            progressBar?.visibility = View.GONE
        }
    }

    /**
     * The parameter shadows the view's own visibility property, so only the three child views
     * change here and the root's visibility is untouched.
     */
    private fun setErrorVisibility(visibility: Int) {
        iconView?.visibility = visibility
        failedTextView?.visibility = visibility
        retryTextView?.visibility = visibility
    }
}
