/*
 * Single-method callback that hands a selected index to its implementer.
 */
package defPackage

interface OnIndexSelectListener {
    fun onIndexSelected(index: Int)
}
