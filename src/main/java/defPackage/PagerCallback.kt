/*
 * Callbacks reporting a selected or scrolled page position, and a close.
 */
package defPackage

interface PagerCallback {

    fun onPageSelected(position: Int)

    fun onClose()

    fun onPageScrolled(position: Int)
}
