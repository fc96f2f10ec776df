/*
 * Runs lazyLoad once per fragment instance, on the first onResume, storing the elapsed-realtime
 * clock in startTime just before so subclasses can measure from it.
 */
package quanodor

import android.os.SystemClock
import com.fennomex.camera.base.BaseFragment

abstract class LazyLoadFragment : BaseFragment() {

    private var isFirstResume = true
    protected var startTime = 0L
        private set

    override fun onResume() {
        super.onResume()
        if (isFirstResume) {
            isFirstResume = false
            startTime = SystemClock.elapsedRealtime()
            lazyLoad()
        }
    }

    abstract fun lazyLoad()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
