/*
 * Receives direction callbacks, which TopicScrollListener raises when a vertical scroll step
 * passes its threshold.
 */
package quanodor

interface StoreScrollListener {
    fun onScrolledDown()
    fun onScrolledUp()
}
