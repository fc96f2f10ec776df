package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * The panel inside DragViewLayout (id drag_layout) that the user drags up and down. Its content is
 * moved by translationY between 0 (expanded, state 0) and maxTopDrag (collapsed, state 1); close()
 * slides it out below its own height (state 2). While dragging, the listener hears the state, how
 * far the panel stands above its collapsed place, and the touch action (0 down, 2 move, 1 up).
 */
class DraggableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    interface StateListener {
        fun onStateChanged(state: Int)

        fun onDragProgress(state: Int, fromOffset: Float, toOffset: Int)
    }

    /** How far the collapsed panel stands below the expanded one, in pixels. */
    var maxTopDrag = 0f

    private var listener: StateListener? = null
    private var dragEnable = true
    private var state = 1
    private var downY = 0f
    private var startTranslation = 0f
    private var dragging = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    fun setOnStateChangeListener(listener: StateListener) {
        this.listener = listener
    }

    fun setDragEnable(enable: Boolean) {
        dragEnable = enable
    }

    fun getState(): Int = state

    /** Slides in from below to the collapsed place; a first visit waits and nudges it up once. */
    fun playEnterAnimation(startDelay: Long, nudgeDelay: Long) {
        translationY = height.toFloat()
        animate().translationY(maxTopDrag).setStartDelay(startDelay).withEndAction {
            if (nudgeDelay > 0) {
                animate().translationY(maxTopDrag * 0.8f).setStartDelay(nudgeDelay - startDelay)
                    .withEndAction { settle(1) }.start()
            } else {
                setState(1)
            }
        }.start()
    }

    fun collapse() = settle(1)

    fun expand() = settle(0)

    fun close() = settle(2)

    private fun settle(target: Int) {
        val to = when (target) {
            0 -> 0f
            1 -> maxTopDrag
            else -> height.toFloat()
        }
        animate().translationY(to).setStartDelay(0).withEndAction { setState(target) }.start()
    }

    private fun setState(newState: Int) {
        state = newState
        listener?.onStateChanged(newState)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!dragEnable) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.rawY
                startTranslation = translationY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (Math.abs(ev.rawY - downY) > touchSlop) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!dragEnable) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.rawY
                startTranslation = translationY
                listener?.onDragProgress(state, maxTopDrag - translationY, 0)
            }
            MotionEvent.ACTION_MOVE -> {
                translationY = (startTranslation + event.rawY - downY).coerceIn(0f, maxTopDrag)
                listener?.onDragProgress(state, maxTopDrag - translationY, 2)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                val target = if (translationY < maxTopDrag / 2) 0 else 1
                translationY = if (target == 0) 0f else maxTopDrag
                listener?.onDragProgress(target, maxTopDrag - translationY, 1)
                setState(target)
            }
        }
        return true
    }
}
