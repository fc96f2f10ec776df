/*
 * Mirror choice; getFlipScale maps horizontal to x scale −1 and vertical to y scale −1.
 */
package quanodor

enum class FlipAxis {
    none,
    horizontal,
    vertical
}
