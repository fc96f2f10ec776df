/*
 * Open base giving every effect a mutable enabled flag seeded from the constructor.
 */
package quanodor

open class ToggleEffect(enable: Boolean) {
    var enabled = enable

}
