/*
 * Enumerates blur kinds, with None as the default that BlurParams starts from.
 */
package quanodor

enum class BlurType {
    None, 
    Gaussian, 
    Motion, 
    RadialSpin, 
    RadialZoom, 
    Boken, 
    Pixelation,
}
