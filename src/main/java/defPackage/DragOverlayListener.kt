/*
 * Contract for sheet events (shown, hidden, collapsed, tab selected) and for expanded, per-index
 * state, interactive, locked and refresh updates.
 */
package defPackage

interface DragOverlayListener {
    fun onSheetShown()
    fun onSheetHidden()
    fun onSheetCollapsed()
    fun setSheetExpanded(on: Boolean)
    fun setSheetState(on: Boolean, index: Int)
    fun setInteractive(on: Boolean)
    fun setLocked(on: Boolean)
    fun refresh()
    fun onSheetTabSelected(index: Int)
}
