/*
 * Image view that holds an optional CountDownTimer; when it is detached from the window, it
 * cancels the timer and drops the reference so the timer stops firing.
 */
package defPackage

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class CountdownImageView(context: Context, attr: AttributeSet?) : AppCompatImageView(context, attr) {
    private val interval = 20L
    private var timer: CountDownTimer? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer?.cancel()
        timer = null
    }
}
