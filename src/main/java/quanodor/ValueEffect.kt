/*
 * Adds a mutable float value to ToggleEffect; the adjustment parameter classes inherit it.
 */
package quanodor

open class ValueEffect(enable: Boolean, value: Float) : ToggleEffect(enable) {
    var value = value
}
