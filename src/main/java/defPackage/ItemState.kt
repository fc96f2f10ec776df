package defPackage

class ItemState {
    /**
     * A new state points at position 0 and stays disabled until set.
     */
    var position: Int = 0
    var enabled: Boolean = false

    // The blur menu's names: its selected flag is `enabled`, its swatch colour is `position`.
    fun isSelected(): Boolean = enabled
    fun setSelected(selected: Boolean) {
        enabled = selected
    }
    fun getColor(): Int = position
}
