/*
 * Builds a FrameLayout button holding a vertical column of a 24dp icon and an optional small
 * label, and adds itself to the hosting Activity's content view while it is being constructed. The
 * init block works in order: it computes the outer layout params from position, size and margins,
 * sets the background, builds the column, wraps it as the centered inner view, attaches the
 * button, and marks it clickable. The inner column is set non-clickable so taps land on the button
 * itself. Construction needs an Activity context, or the content lookup throws a
 * ClassCastException.
 */
package com.belsaren.quanodor.free.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import quanodor.ScreenUtils

@Suppress("unused")
open class FloatingButton(
    context: Context,
    protected val position: Position,  //按钮显示位置
    protected val size: Int,    //按钮大小
    margin: Int,    //内部View的外边距
    protected val layoutMarginHorizon: Int,   //距离水平方向父布局的外边距
    protected val layoutMarginVertical: Int,  //距离垂直方向父布局的外边距
    protected val name: String,
    backgroundRes: Int,     //按钮的背景资源：shape，selector等
    iconRes: Int        //按钮的图标资源
) : FrameLayout(context) {
    /**
     * Holds the inner column assigned in addChildView; being lateinit, reading it before that call
     * throws.
     */
    private lateinit var contentView: View

    /**
     * Nine anchor points on a 3x3 grid, turned into gravity flags by createLayoutParams.
     */
    enum class Position {
        POSITION_TOP_LEFT,
        POSITION_TOP_CENTER,
        POSITION_TOP_RIGHT,
        POSITION_CENTER_LEFT,
        POSITION_CENTER,
        POSITION_CENTER_RIGHT,
        POSITION_BOTTOM_LEFT,
        POSITION_BOTTOM_CENTER,
        POSITION_BOTTOM_RIGHT
    }

    /**
     * 创建按钮的布局参数
     */
    private fun createLayoutParams(
        position: Position,
        size: Int,
        marginHorizon: Int,
        marginVertical: Int
    ): LayoutParams {
        // A size of 0 means wrap content on both axes; otherwise the button is a square in pixels,
        // e.g. size 120 gives 120x120.
        val params = LayoutParams(
            if (size == 0) ViewGroup.LayoutParams.WRAP_CONTENT else size,
            if (size == 0) ViewGroup.LayoutParams.WRAP_CONTENT else size
        )
        // The NotNullVar delegate keeps only its first assignment, which is fine here because
        // gravity is written once.
        var gravity: Int by NotNullDelegates.createDelegate()
        gravity = when (position) {
            Position.POSITION_TOP_LEFT -> Gravity.START or Gravity.TOP
            Position.POSITION_TOP_CENTER -> Gravity.CENTER_HORIZONTAL or Gravity.TOP
            Position.POSITION_TOP_RIGHT -> Gravity.END or Gravity.TOP
            Position.POSITION_CENTER_LEFT -> Gravity.START or Gravity.CENTER_VERTICAL
            Position.POSITION_CENTER -> Gravity.CENTER
            Position.POSITION_CENTER_RIGHT -> Gravity.END or Gravity.CENTER_VERTICAL
            Position.POSITION_BOTTOM_LEFT -> Gravity.START or Gravity.BOTTOM
            Position.POSITION_BOTTOM_CENTER -> Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            Position.POSITION_BOTTOM_RIGHT -> Gravity.END or Gravity.BOTTOM
        }
        params.gravity = gravity
        // Margins are symmetric: horizon 16 and vertical 8 give 16 left and right, 8 top and
        // bottom.
        params.setMargins(marginHorizon, marginVertical, marginHorizon, marginVertical)
        return params
    }

    /**
     * 为按钮添加内部View
     */
    private fun addChildView(view: View, layoutParams: LayoutParams?, margin: Int) {
        contentView = view
        var params: LayoutParams by NotNullDelegates.createDelegate()
        // A caller's params are used as given; otherwise the view wraps its content and is
        // centered.
        params = layoutParams ?: LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
        // The margin is added only to the default params, so params passed in by a caller keep
        // their own margins.
        if (layoutParams == null) {
            params.setMargins(margin, margin, margin, margin)
        }
        // Centering is forced even on caller-supplied params.
        params.gravity = Gravity.CENTER
        // Touches fall through to this FrameLayout, which init marks clickable.
        view.isClickable = false
        addView(view, params)
    }

    /**
     * 将自己添加到Activity中
     *
     * @param params
     */
    private fun attachToContent(params: LayoutParams) {
        (activityContentView as ViewGroup).addView(this, params)
    }

    /**
     * Finds the android.R.id.content view of the host Activity's window; a non-Activity context
     * fails the cast and is rethrown with a clearer message.
     */
    private val activityContentView: View
        get() {
            try {
                val activity = context as Activity
                val window = activity.window
                return window.decorView.findViewById(android.R.id.content)
            } catch (e: ClassCastException) {
                throw ClassCastException("Please provide an Activity context for this FloatingButton！！")
            }
        }

    companion object {
        //建议靠下位置布局
        private val defaultPosition = Position.POSITION_BOTTOM_CENTER
        fun getDefaultPosition(): Position {
            return defaultPosition
        }
    }

    init {
        val params = createLayoutParams(
            position,
            size,
            layoutMarginHorizon,
            layoutMarginVertical
        )
        setBackgroundResource(backgroundRes)
        val layout = LinearLayout(context)
        layout.gravity = Gravity.CENTER
        layout.orientation = LinearLayout.VERTICAL
        val imageView = ImageView(context)
        val iconParams = LinearLayout.LayoutParams(
            ScreenUtils.dpToPx(context, 24f),
            ScreenUtils.dpToPx(context, 24f)
        )
        imageView.layoutParams = iconParams
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // A non-positive iconRes leaves the image empty, but it still takes 24dp.
        if (iconRes > 0) {
            imageView.setImageResource(iconRes)
        }
        layout.addView(imageView)
        val textView = TextView(context)
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.setMargins(0, ScreenUtils.dpToPx(context, 2f), 0, 0)
        textView.layoutParams = lp
        textView.gravity = Gravity.CENTER
        textView.setTextColor(Color.parseColor("#333338"))
        textView.textSize = 10f
        textView.text = name
        // GONE removes the label from layout, so the icon is centered alone.
        if (TextUtils.isEmpty(name)) {
            textView.visibility = GONE
        }
        layout.addView(textView)
        // Passing null makes addChildView apply the margin to its default params.
        addChildView(layout, null, margin)
        // The button is added to the screen during construction; creating one shows it.
        attachToContent(params)
        isClickable = true
    }
}
