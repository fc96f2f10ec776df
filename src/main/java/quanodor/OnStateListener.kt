/*
 * Callback contract for a reset and a start-to-end range change.
 */
package quanodor

interface OnStateListener {
    fun onReset()
    fun onRangeChanged(start: Int, end: Int)
}
