/*
 * Covers content with a status panel that shows either a loading indicator or an icon, a message
 * and a retry button. Icons, texts and styles come from attributes read once in init, with bundled
 * defaults for the error, empty and no-network states. setLayoutState dispatches to a show method
 * that sets each part's visibility plus that state's icon and text, then records the state for
 * getCurrentState. Taps on the retry button go through onClick to the listener given to
 * setReloadOnclickListener, and the DATA state hides the whole panel.
 */
package defPackage

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.fennomex.camera.widget.R

/**
 * Implements OnClickListener itself, so one handler serves the retry button wired in init.
 */
class ExceptionLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    enum class LayoutState {
        LOADING,    // 正在加载
        EMPTY,      // 无数据
        EMPTY_NO_TRY,// 无数据
        ERROR,      // 数据异常
        NO_NET,     // 无网络连接
        DATA,       // 正常数据界面
        EXTEND      //用户自定义展示
    }

    /**
     * Declared as a fun interface, so callers can pass a lambda.
     */
    fun interface ReloadOnclickListener {
        fun onReloadOnclick()
    }

    /**
     * Drawable ids default to the bundled error, empty and no-network icons; the extend icon
     * defaults to 0.
     */
    @DrawableRes
    private var errorIconRes = 0

    @DrawableRes
    private var emptyIconRes = 0

    @DrawableRes
    private var noNetIconRes = 0

    //拓展icon
    @DrawableRes
    private var expendIconRes = 0

    /**
     * Icon size in pixels. It is applied in init only when both width and height are non-zero;
     * otherwise the layout's own size stays.
     */
    private var iconWidth = 0

    private var iconHeight = 0

    /**
     * emptyDescRes serves both EMPTY and EMPTY_NO_TRY; the two states differ only in whether the
     * retry button shows.
     */
    @StringRes
    private var emptyDescRes = 0

    @StringRes
    private var errorDescRes = 0

    @StringRes
    private var noNetDescRes = 0

    //拓展描述
    @StringRes
    private var expendDescRes = 0

    // 拓展状态是否有重试按钮
    private var expendRetry = false

    // 加载动画是否居中
    private var centerLoading = false

    /**
     * Null until setLayoutState is first called; getCurrentState returns it as is.
     */
    private var state: LayoutState? = null

    private var reloadView: TextView? = null

    private var loadingView: LoadingProgressView? = null

    private var iconView: ImageView? = null

    private var descView: TextView? = null

    /**
     * While null, retry taps do nothing.
     */
    private var reloadListener: ReloadOnclickListener? = null

    /**
     * Only the retry button is registered with this listener, so the id check routes just its
     * taps; a null view is ignored.
     */
    override fun onClick(v: View?) {
        v ?: return
        when(v.id) {
            R.id.tv_reload -> {
                reloadListener?.onReloadOnclick()
            }
        }
    }

    init {
        // Each attribute falls back to a bundled resource, or to 0 where there is no default. The
        // array is recycled once every value has been copied into fields or locals.
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.ExceptionLayout, defStyleAttr, 0)
        errorIconRes = typeArray.getResourceId(R.styleable.ExceptionLayout_icon_error, R.drawable.icon_g_error)
        emptyIconRes = typeArray.getResourceId(R.styleable.ExceptionLayout_icon_empty, R.drawable.icon_g_empty)
        noNetIconRes = typeArray.getResourceId(R.styleable.ExceptionLayout_icon_no_net, R.drawable.icon_g_no_net)
        expendIconRes = typeArray.getResourceId(R.styleable.ExceptionLayout_icon_expend, 0)
        iconWidth = typeArray.getDimensionPixelSize(R.styleable.ExceptionLayout_icon_width, resources.getDimensionPixelSize(R.dimen.exception_icon_width))
        iconHeight = typeArray.getDimensionPixelSize(R.styleable.ExceptionLayout_icon_height, resources.getDimensionPixelSize(R.dimen.exception_icon_height))


        emptyDescRes = typeArray.getResourceId(R.styleable.ExceptionLayout_desc_empty_txt, R.string.community_no_data)
        errorDescRes = typeArray.getResourceId(R.styleable.ExceptionLayout_desc_error_txt, R.string.store_load_failed)
        noNetDescRes = typeArray.getResourceId(R.styleable.ExceptionLayout_desc_no_net_txt, R.string.no_network)
        expendDescRes = typeArray.getResourceId(R.styleable.ExceptionLayout_desc_expend_txt, 0)

        expendRetry = typeArray.getBoolean(R.styleable.ExceptionLayout_expend_retry, false)
        centerLoading = typeArray.getBoolean(R.styleable.ExceptionLayout_center_loading,false)

        // Because the default is grey, the description color is normally applied; only a resolved
        // color of 0 (fully transparent) skips the setTextColor call below.
        val textTextColor = typeArray.getColor(R.styleable.ExceptionLayout_desc_text_color,  ContextCompat.getColor(context, R.color.exception_text_grey_color))
        val textTextSize = typeArray.getDimensionPixelSize(R.styleable.ExceptionLayout_desc_text_size, resources.getDimensionPixelSize(R.dimen.exception_text_size))

        val retryText = typeArray.getText(R.styleable.ExceptionLayout_retry_text)
        // Defaults to white, so the retry text color is set unless the attribute resolves to 0.
        val retryTextColor = typeArray.getColor(R.styleable.ExceptionLayout_retry_text_color, Color.WHITE)
        val retryTextSize = typeArray.getDimensionPixelSize(R.styleable.ExceptionLayout_retry_text_size, resources.getDimensionPixelSize(R.dimen.exception_text_size))
        // 0 means no background attribute was given; the inflated button then keeps its own
        // background.
        val retryBackground = typeArray.getResourceId(R.styleable.ExceptionLayout_retry_background, 0)
        val retryMarginTop = typeArray.getDimensionPixelSize(R.styleable.ExceptionLayout_retry_margin_top, resources.getDimensionPixelSize(R.dimen.exception_retry_margin_top))

        typeArray.recycle()



        // 初始化View
        LayoutInflater.from(context).inflate(R.layout.view_exception_layout, this)

        reloadView = findViewById(R.id.tv_reload)
        loadingView = findViewById(R.id.refresh_layout)
        iconView = findViewById(R.id.img_icon)
        descView = findViewById(R.id.tv_desc)

        reloadView?.setOnClickListener(this)

        if (iconWidth != 0 && iconHeight != 0) {
            iconView?.layoutParams?.width = iconWidth
            iconView?.layoutParams?.height = iconHeight
        }

        if (textTextColor != 0) {
            descView?.run {
                setTextColor(textTextColor)
            }
        }
        if (textTextSize != 0) {
            descView?.run {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textTextSize.toFloat())
            }
        }

        // Without a retry_text attribute, the button keeps the text from the inflated layout.
        if (retryText != null) {
            reloadView?.run {
                text = retryText
            }
        }
        if (retryTextColor != 0) {
            reloadView?.run {
                setTextColor(retryTextColor)
            }
        }
        if (retryTextSize != 0) {
            reloadView?.run {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, retryTextSize.toFloat())
            }
        }
        if (retryBackground != 0) {
            reloadView?.run {
                setBackgroundResource(retryBackground)
            }
        }
        // The margin is set only when the button's params are LinearLayout.LayoutParams; with any
        // other params type the as? cast yields null and nothing changes.
        if (retryMarginTop != 0) {
            reloadView?.run {
                (layoutParams as? LinearLayout.LayoutParams)?.topMargin = retryMarginTop
            }
        }
        // Moves the loading indicator to the centre and clears its top margin, but only when its
        // params are FrameLayout.LayoutParams.
        if (centerLoading) {
            loadingView?.run {
                (layoutParams as? FrameLayout.LayoutParams?)?.run {
                    gravity = Gravity.CENTER
                    topMargin = 0
                }
            }
        }
    }

    /**
     * Every show method sets this view, the loading view, the icon, the description and the retry
     * button, so the result does not depend on the previous state. The state is stored after the
     * views are updated.
     */
    fun setLayoutState(state: LayoutState) {
        when (state) {
            LayoutState.LOADING -> showLoading()
            LayoutState.EMPTY -> showEmpty()
            LayoutState.EMPTY_NO_TRY -> showEmptyNoTry();
            LayoutState.ERROR -> showError()
            LayoutState.NO_NET -> showNoNet()
            // DATA stops the loading animation and hides the whole panel but leaves the children's
            // visibility as it was; the next non-DATA state resets it.
            LayoutState.DATA -> {
                loadingView?.hideLoading()
                visibility = View.GONE
            }
            LayoutState.EXTEND -> showExtend()
        }
        this.state = state
    }

    /**
     * Uses the extend icon and text from attributes. With expendDescRes 0 the text is cleared, and
     * with expendIconRes 0 setBackgroundResource(0) removes the icon background. The retry button
     * shows only if expend_retry was true.
     */
    private fun showExtend() {
        visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
        loadingView?.hideLoading()
        iconView?.visibility = View.VISIBLE
        descView?.visibility  = View.VISIBLE
        if (expendDescRes != 0) descView?.setText(expendDescRes) else descView?.text = ""
        iconView?.setBackgroundResource(expendIconRes)

        if (expendRetry) {
            reloadView?.visibility = View.VISIBLE
        } else {
            reloadView?.visibility = View.GONE
        }
    }

    /**
     * Error, empty and no-network differ only in their text and icon resources; all three show the
     * retry button.
     */
    private fun showError() {
        visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
        loadingView?.hideLoading()
        iconView?.visibility = View.VISIBLE
        descView?.visibility = View.VISIBLE
        reloadView?.visibility = View.VISIBLE
        descView?.setText(errorDescRes)
        iconView?.setBackgroundResource(errorIconRes)
    }

    private fun showEmpty() {
        visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
        loadingView?.hideLoading()
        iconView?.visibility = View.VISIBLE
        descView?.visibility = View.VISIBLE
        reloadView?.visibility = View.VISIBLE
        descView?.setText(emptyDescRes)
        iconView?.setBackgroundResource(emptyIconRes)
    }

    private fun showEmptyNoTry() {
        visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
        loadingView?.hideLoading()
        iconView?.visibility = View.VISIBLE
        descView?.visibility = View.VISIBLE
        reloadView?.visibility = View.GONE
        descView?.setText(emptyDescRes)
        iconView?.setBackgroundResource(emptyIconRes)
    }

    private fun showNoNet() {
        visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
        loadingView?.hideLoading()
        iconView?.visibility = View.VISIBLE
        descView?.visibility = View.VISIBLE
        reloadView?.visibility = View.VISIBLE
        descView?.setText(noNetDescRes)
        iconView?.setBackgroundResource(noNetIconRes)
    }

    /**
     * Hides the icon, text and retry button but leaves their previous icon and text in place; the
     * next non-loading state overwrites them.
     */
    private fun showLoading() {
        visibility = View.VISIBLE
        loadingView?.visibility = View.VISIBLE
        loadingView?.showLoading()
        iconView?.visibility = View.GONE
        descView?.visibility = View.GONE
        reloadView?.visibility = View.GONE
    }

    fun getCurrentState(): LayoutState? {
        return state
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun setReloadOnclickListener(reloadOnclickListener: ReloadOnclickListener) {
        reloadListener = reloadOnclickListener
    }
}
