/*
 * Turns touches on this layout into single or double click callbacks: each press raises a counter
 * and schedules a check 200 ms later, and the first check to run reports the count and resets it.
 */
package defPackage

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

class DoubleClickLayout(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs) {
    private lateinit var handler: Handler
    var doubleClickListener: DoubleClickListener? = null
    /**
     * Presses seen since the last check ran; three or more presses in one burst trigger neither
     * callback.
     */
    private var clickCount = 0

    init {
        initHandler()
    }

    // Counts the touches within 200 ms to tell a single from a double click.
    private fun initHandler() {
        handler = Handler(Handler.Callback { msg ->
            if (msg.what == 1) {
                if (clickCount == 1) {
                    doubleClickListener?.onClick(this@DoubleClickLayout)
                } else if (clickCount == 2) {
                    doubleClickListener?.onDoubleClick(this@DoubleClickLayout)
                }
                // Later checks queued by the same burst are dropped so it reports once; presses at
                // 0 ms and 150 ms give one check at 200 ms with a count of 2, so onDoubleClick
                // fires.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1)
                }
                clickCount = 0
            }
            true
        })
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Without a listener, presses are not counted and no checks are scheduled.
        if (doubleClickListener == null) {
            return super.onTouchEvent(event)
        }
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            clickCount++
            handler.sendEmptyMessageDelayed(1, 200)
        }
        return super.onTouchEvent(event)
    }

}
