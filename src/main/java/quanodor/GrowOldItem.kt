package quanodor

/** One age of the grow-old list: the years added, its icon and label, and whether it is unlocked. */
class GrowOldItem(val years: Int, val imageRes: Int, val name: String?, val isUnlocked: Boolean) {
    private var checked = false

    fun setChecked(checked: Boolean) {
        this.checked = checked
    }
}
