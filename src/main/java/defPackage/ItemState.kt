package defPackage

class ItemState {
    /**
     * A new state points at position 0 and stays disabled until set.
     */
    var position: Int = 0
    var enabled: Boolean = false
}
