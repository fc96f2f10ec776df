/*
 * Gives each orientation a mirror axis and a quarter-turn rotation for UV coordinates, read from
 * one of two fixed tables chosen by whether y points down. Each y-down entry is the y-up entry
 * with the horizontal flip toggled and the rotation turned a further 180 degrees. For example,
 * LEFT goes from (none, 90) to (horizontal, 270).
 */
package quanodor

/**
 * Only dispatches; pass true where y grows downward.
 */
fun ExifOrientation.getUVMirrorRotation(isYDown: Boolean): ImageTransform {
    return if (isYDown) {
        getUVMirrorRotationForYDownCoordinateSystem()
    } else {
        getUVMirrorRotationForYUpCoordinateSystem()
    }
}

/**
 * Both tables are exhaustive whens without else, so a new ExifOrientation constant will not
 * compile until each table gets an entry.
 */
fun ExifOrientation.getUVMirrorRotationForYDownCoordinateSystem(): ImageTransform {
    return when (this) {
        ExifOrientation.UP -> ImageTransform(FlipAxis.horizontal, Rotation.angle180)
        ExifOrientation.DOWN -> ImageTransform(FlipAxis.horizontal, Rotation.none)
        ExifOrientation.LEFT -> ImageTransform(FlipAxis.horizontal, Rotation.angle270)
        ExifOrientation.RIGHT -> ImageTransform(FlipAxis.horizontal, Rotation.angle90)
        ExifOrientation.UP_MIRRORED -> ImageTransform(FlipAxis.none, Rotation.angle180)
        ExifOrientation.DOWN_MIRRORED -> ImageTransform(FlipAxis.none, Rotation.none)
        ExifOrientation.LEFT_MIRRORED -> ImageTransform(FlipAxis.none, Rotation.angle90)
        ExifOrientation.RIGHT_MIRRORED -> ImageTransform(FlipAxis.none, Rotation.angle270)
    }
}

/**
 * Here unmirrored orientations need rotation alone and mirrored ones add a horizontal flip; UP is
 * the identity.
 */
fun ExifOrientation.getUVMirrorRotationForYUpCoordinateSystem(): ImageTransform {
    return when (this) {
        ExifOrientation.UP -> ImageTransform(FlipAxis.none, Rotation.none)
        ExifOrientation.DOWN -> ImageTransform(FlipAxis.none, Rotation.angle180)
        ExifOrientation.LEFT -> ImageTransform(FlipAxis.none, Rotation.angle90)
        ExifOrientation.RIGHT -> ImageTransform(FlipAxis.none, Rotation.angle270)
        ExifOrientation.UP_MIRRORED -> ImageTransform(FlipAxis.horizontal, Rotation.none)
        ExifOrientation.DOWN_MIRRORED -> ImageTransform(FlipAxis.horizontal, Rotation.angle180)
        ExifOrientation.LEFT_MIRRORED -> ImageTransform(FlipAxis.horizontal, Rotation.angle270)
        ExifOrientation.RIGHT_MIRRORED -> ImageTransform(FlipAxis.horizontal, Rotation.angle90)
    }
}
