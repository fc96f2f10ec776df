/*
 * Callbacks reporting a selected or scrolled position, and a dismiss.
 */
package defPackage

interface SheetCallback {
    fun onSelect(position: Int)

    fun onDismiss()

    fun onScroll(position: Int)
}
