package defPackage

class ItemState {
    /**
     * A new state has colour 0 and stays unselected until set.
     */
    var color: Int = 0
    var isSelected: Boolean = false
}
