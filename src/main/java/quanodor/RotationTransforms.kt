package quanodor

/**
 * Get the rotation matrix for a given rotation.
 *
 * @param rotation The rotation to apply
 * @return The corresponding rotation matrix
 */
fun getRotationMatrix(rotation: Rotation): Matrix2D {
    return when (rotation) {
        Rotation.none -> Matrix2D(1f, 0f, 0f, 1f, 0f, 0f)
        Rotation.angle90 -> Matrix2D(0f, 1f, -1f, 0f, 0f, 0f)
        Rotation.angle180 -> Matrix2D(-1f, 0f, 0f, -1f, 0f, 0f)
        Rotation.angle270 -> Matrix2D(0f, -1f, 1f, 0f, 0f, 0f)
    }
}

/**
 * Calculate the translation needed for a given rotation and size.
 *
 * @param rotation The rotation to apply
 * @param size The dimensions of the content
 * @return The translation matrix
 */
fun calculateRotationTransform(rotation: Rotation, size: Size2): Matrix2D {
    val translation = when (rotation) {
        Rotation.none -> return Matrix2D.IDENTITY
        Rotation.angle90 -> Matrix2D.makeTranslation(size.height, 0f)
        Rotation.angle180 -> Matrix2D.makeTranslation(size.width, size.height)
        Rotation.angle270 -> Matrix2D.makeTranslation(0f, size.width)
    }

    return getRotationMatrix(rotation).multiply(translation)
}
