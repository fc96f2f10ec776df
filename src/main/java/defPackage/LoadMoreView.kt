package defPackage

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import quanodor.ScreenUtils

/** The footer row of BaseListFragment's lists while the next page loads: a small spinner. */
class LoadMoreView(context: Context) : FrameLayout(context) {
    init {
        val size = ScreenUtils.dp2px(context, 32f)
        setPadding(0, size / 4, 0, size / 4)
        addView(ProgressBar(context), LayoutParams(size, size, Gravity.CENTER))
    }
}
