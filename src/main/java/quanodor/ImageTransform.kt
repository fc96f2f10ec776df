/*
 * Couples a flip with a rotation; toMatrix applies the flip first, then the rotation.
 */
package quanodor

data class ImageTransform(
    val mirror: FlipAxis,
    val rotation: Rotation
) {
    fun toMatrix(size: Size2): Matrix2D {
        return calculateFlipTransform(mirror, size)
            .multiply(calculateRotationTransform(rotation, size))
    }
}
