/*
 * Seven compositing modes; PhotoLayer uses its own alpha only for ALPHA, otherwise 1.
 */
package quanodor

enum class BlendMode {
    ALPHA,
    MULTIPLY,
    ADD,
    DARKEN,
    COLOR,
    SCREEN,
    SOFT_LIGHT
}
