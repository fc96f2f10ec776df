/*
 * Maps every point through one matrix, returning a new list in input order.
 */
package quanodor

fun transformPoints(points: Array<PointF2>, matrix: Matrix2D): List<PointF2> {
    return points.map { point -> point.transform(matrix) }
}
