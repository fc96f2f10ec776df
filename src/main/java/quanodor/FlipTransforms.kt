package quanodor

/**
 * Get the scale factor for a given flip axis.
 *
 * @param axis The flip axis
 * @return A PointF2 representing the scale factors for x and y axes
 */
fun getFlipScale(axis: FlipAxis): PointF2 {
    return when (axis) {
        FlipAxis.none -> PointF2(1f, 1f)
        FlipAxis.horizontal -> PointF2(-1f, 1f)
        FlipAxis.vertical -> PointF2(1f, -1f)
    }
}

/**
 * Calculate the transform matrix for a flip operation.
 *
 * @param axis The flip axis
 * @param size The dimensions of the content
 * @return A transform matrix for the flip
 */
fun calculateFlipTransform(axis: FlipAxis, size: Size2): Matrix2D {
    val flipScale = getFlipScale(axis)
    val scaleMatrix = Matrix2D.makeScale(flipScale.x, flipScale.y)

    val translateMatrix = when (axis) {
        FlipAxis.none -> Matrix2D.IDENTITY
        FlipAxis.horizontal -> Matrix2D.makeTranslation(size.width, 0f)
        FlipAxis.vertical -> Matrix2D.makeTranslation(0f, size.height)
    }

    return scaleMatrix.multiply(translateMatrix)
}
