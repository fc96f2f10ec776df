/*
 * Stacks a top strip (view_top) over a DraggableLayout and, after the first layout, tells the
 * draggable part how far it may travel. onMeasure first lets FrameLayout measure the children,
 * then re-measures the bottom anchor, the strip and the draggable part with exact heights, and
 * records the strip height in topOffset2. A one-shot global-layout listener then subtracts
 * topOffset2 from the anchor's top to set maxTopDrag and starts the entry animation. State
 * callbacks toggle the strip's visibility, and tapping the strip closes the draggable part.
 */
package defPackage

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import com.fennomex.camera.lite.store.R

import quanodor.SpHelper

/**
 * Hosts a DraggableLayout under a top strip (view_top). bottom_anchor_point marks the collapsed
 * height. Absolute pixel attributes take precedence over the percent ones.
 */
class DragViewLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Height last given to view_top in onMeasure; it stays 0 when neither margin attribute is set,
     * so maxTopDrag then equals the anchor's top.
     */
    private var topOffset2 = 0

    /**
     * When false, the delayed first-entry animation is never used and the zero-argument entry call
     * is made instead, unless initGravity is 1.
     */
    private var initAnimationEnabled = true

    private var dragMarginTop: Int = 0

    /**
     * Percent of this view's measured height; used only when dragMarginTop is 0.
     */
    private var dragMarginTopPercent: Int = 0

    private var dragMinHeight: Int = 0

    private var dragMinHeightPercent: Int = 0

    private var initGravity: Int = 0

    init {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.DragViewLayout, defStyleAttr, 0)
        dragMarginTop = typeArray.getDimensionPixelSize(R.styleable.DragViewLayout_drag_margin_top, 0)
        dragMarginTopPercent = typeArray.getInt(R.styleable.DragViewLayout_drag_margin_top_percent_of_parent, 0)
        dragMinHeight = typeArray.getDimensionPixelSize(R.styleable.DragViewLayout_drag_min_height, 0)
        dragMinHeightPercent = typeArray.getInt(R.styleable.DragViewLayout_drag_min_height_percent_of_parent, 0)
        initAnimationEnabled = typeArray.getBoolean(R.styleable.DragViewLayout_init_animation_enable, true)
        initGravity = typeArray.getInt(R.styleable.DragViewLayout_init_gravity, 0)
        val scrollViewBg = typeArray.getColor(R.styleable.DragViewLayout_drag_scroll_background, Color.TRANSPARENT)


        // init View
        LayoutInflater.from(context).inflate(R.layout.drag_view_layout, this)
        if (scrollViewBg != Color.TRANSPARENT) {
            findViewById<DraggableLayout>(R.id.drag_layout).setBackgroundColor(scrollViewBg)
        }


        // This runs after layout, not in onMeasure, because the anchor's top is only known once
        // children are placed. The listener removes itself on its first pass that finds the
        // anchor, so maxTopDrag is set once and later size changes do not update it.
        findViewById<View>(R.id.bottom_anchor_point).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // If the anchor is missing, the callback returns before removing itself, so it
                // runs again on the next layout pass.
                findViewById<View>(R.id.bottom_anchor_point) ?: return
                if (debug) {
                    Log.d(TAG, "");
                }
                findViewById<View>(R.id.bottom_anchor_point).viewTreeObserver.removeOnGlobalLayoutListener(this)
                findViewById<DraggableLayout>(R.id.drag_layout) ?: return

                // The stored flag chooses the entry animation; with the default false, the first
                // entry takes the delayed path.
                val hasShake = SpHelper.getBoolean("sticker_page", context, "first_in_sticker", false)
                if (debug) {
                    Log.d(TAG, "hasShake$hasShake");
                }
                // topOffset2 is already current here because measure runs before layout. Example:
                // an anchor top of 1400 px and a topOffset2 of 400 px give maxTopDrag 1000f.
                val bottomHeight = findViewById<View>(R.id.bottom_anchor_point).top * 1f - topOffset2
                findViewById<DraggableLayout>(R.id.drag_layout).maxTopDrag = bottomHeight

                // an initial gravity of 1 skips the entry animation
                if (initGravity == 1) {
                    return
                }

                // The flag is written only on this path, so returning early for initGravity 1 or
                // disabling the animation leaves it unset.
                if (!hasShake && initAnimationEnabled) {
                    SpHelper.putBoolean("sticker_page", context, "first_in_sticker", true)
                    findViewById<DraggableLayout>(R.id.drag_layout).playEnterAnimation(500, 900)
                } else {
                    findViewById<DraggableLayout>(R.id.drag_layout).playEnterAnimation(0, 0)
                }
            }
        })

        typeArray.recycle()

        bindTopClick()
    }

    fun setOnStateChangeListener(onStateChangeListener: DraggableLayout.StateListener) {
        // Wraps the caller's listener. Each callback is forwarded first; then the strip is shown
        // for state 0 and hidden for states 1 and 2, and any other state value leaves it as it is.
        findViewById<DraggableLayout>(R.id.drag_layout).setOnStateChangeListener(object : DraggableLayout.StateListener {
            override fun onStateChanged(state: Int) {
                onStateChangeListener.onStateChanged(state)
                if (debug) {
                    Log.d(TAG, "state:$state");
                }
                when (state) {
                    0 -> {
                        findViewById<View>(R.id.view_top).visibility = View.VISIBLE
                    }
                    1 -> {
                        findViewById<View>(R.id.view_top).visibility = View.GONE
                    }
                    2 -> {
                        findViewById<View>(R.id.view_top).visibility = View.GONE
                    }
                }
            }

            override fun onDragProgress(state: Int, fromOffset: Float, toOffset: Int) {
                onStateChangeListener.onDragProgress(state, fromOffset, toOffset)
            }
        })
    }

    private fun bindTopClick() {
        findViewById<View>(R.id.view_top).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                findViewById<DraggableLayout>(R.id.drag_layout)?.close()
            }
        });
    }

    fun collapseDrag() {
        findViewById<DraggableLayout>(R.id.drag_layout)?.collapse()
    }

    /**
     * FrameLayout's pass measures every child first. The branches below then overwrite chosen
     * children with exact heights, and the absolute attributes win over the percent ones. If none
     * is set, children keep their sizes from super.onMeasure and topOffset2 is left unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val size = MeasureSpec.getSize(heightMeasureSpec)
        // init bottom point
        if (dragMinHeight != 0) {
            val topHeightSpec = MeasureSpec.makeMeasureSpec(dragMinHeight - paddingBottom, MeasureSpec.EXACTLY)
            findViewById<View>(R.id.bottom_anchor_point).measure(widthMeasureSpec, topHeightSpec)
        } else if (dragMinHeightPercent != 0) {
            // Example: a 2000 px height, 30 percent and 40 px of bottom padding give an anchor
            // height of 560 px.
            val topHeightSpec = MeasureSpec.makeMeasureSpec(dragMinHeightPercent * size / 100 - paddingBottom, MeasureSpec.EXACTLY)
            findViewById<View>(R.id.bottom_anchor_point).measure(widthMeasureSpec, topHeightSpec)
        }

        if (dragMarginTop != 0) {
            topOffset2 = dragMarginTop
            var topHeightSpec = MeasureSpec.makeMeasureSpec(dragMarginTop, MeasureSpec.EXACTLY)
            findViewById<View>(R.id.view_top).measure(widthMeasureSpec, topHeightSpec)
            topHeightSpec = MeasureSpec.makeMeasureSpec(size - dragMarginTop - paddingBottom, MeasureSpec.EXACTLY)
            findViewById<DraggableLayout>(R.id.drag_layout).measure(widthMeasureSpec, topHeightSpec)
        } else if (dragMarginTopPercent != 0) {
            // Example: a 2000 px height and 20 percent give a 400 px strip, and the draggable part
            // gets 2000 - 400 - paddingBottom, which is 1600 px with no padding.
            topOffset2 = dragMarginTopPercent * size / 100
            var topHeightSpec = MeasureSpec.makeMeasureSpec(topOffset2, MeasureSpec.EXACTLY)
            findViewById<View>(R.id.view_top).measure(widthMeasureSpec, topHeightSpec)
            topHeightSpec = MeasureSpec.makeMeasureSpec(size - topOffset2 - paddingBottom, MeasureSpec.EXACTLY)
            findViewById<DraggableLayout>(R.id.drag_layout).measure(widthMeasureSpec, topHeightSpec)
        }

    }

    fun setDragEnable(isEnable: Boolean) {
        findViewById<DraggableLayout>(R.id.drag_layout).setDragEnable(isEnable)
    }

    /**
     * Existing children are cleared first, so afterwards the draggable part holds only the given
     * view.
     */
    fun setDragContent(view: View) {
        findViewById<DraggableLayout>(R.id.drag_layout).removeAllViews()
        findViewById<DraggableLayout>(R.id.drag_layout).addView(view)
    }

    companion object {
        private const val TAG = "DragViewLayout"
        /**
         * Constant false, so every Log.d call guarded by it is skipped.
         */
        private val debug = false
    }

}
