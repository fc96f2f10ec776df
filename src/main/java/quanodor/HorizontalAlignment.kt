/*
 * Left, centre or right placement on the horizontal axis.
 */
package quanodor

enum class HorizontalAlignment {
    left,
    center,
    right
}
