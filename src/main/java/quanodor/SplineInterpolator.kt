/*
 * Builds a 0–255 tone curve from control points with a natural cubic spline: computeDeltas sorts
 * the points by x, interpolate samples the spline at integer x using second derivatives from
 * computeSecondDerivatives, then computeDeltas pads both ends out to x 0 and 255 and returns each
 * sample's offset from the identity line.
 */
package quanodor

/**
 * 计算控制点之间的样条插值增量值
 * @param points 输入点数组
 * @return 增量数组列表
 */
fun computeDeltas(points: Array<PointF2>): ArrayList<Float>? {
    if (points.isEmpty()) {
        return null
    }

    // Sorting a copy leaves the caller's array alone; the spline code needs ascending x.
    val pointsArray = points.copyOf()
    java.util.Arrays.sort(pointsArray, PointXComparator)

    var pointsList: ArrayList<PointF2>? = interpolate(pointsArray)

    // Inserting at index 0 while counting down keeps x ascending, so a first x of 3 puts (0,0),
    // (1,0), (2,0), (3,0) in front.
    if (pointsList!![0].x > 0) {
        for (x in pointsList[0].x.toInt() downTo 0) {
            pointsList.add(0, PointF2(x.toFloat(), 0f))
        }
    }
    // Points after the last sample up to 255 get y 255.
    if (pointsList[pointsList.size - 1].x < 0xFF) {

        for (x in (pointsList[pointsList.size - 1].x.toInt() + 1)..0xFF) {
            pointsList.add(PointF2(x.toFloat(), 0xFF.toFloat()))
        }
    }
    val deltas = ArrayList<Float>(pointsList.size)

    for (point in pointsList) {
        // The distance from (x, x) to (x, y), negated when x > y, equals y − x: (10, 30) gives 20
        // and (40, 25) gives −15.
        val pt = PointF2(point.x, point.x)
        var delta = (Math.sqrt(
            Math.pow((pt.x - point.x).toDouble(), 2.0) + Math.pow(
                (pt.y - point.y).toDouble(),
                2.0
            )
        )).toFloat()
        if (pt.y > point.y) {
            delta = -delta
        }
        deltas.add(delta)
    }
    return deltas
}

/**
 * 点的x坐标比较器
 */
private object PointXComparator : Comparator<PointF2> {
    override fun compare(a: PointF2, b: PointF2): Int {
        return when {
            a.x < b.x -> -1
            a.x > b.x -> 1
            else -> 0
        }
    }
}

/**
 * 对给定的控制点进行插值计算
 * @param points 输入点数组
 * @return 插值后的点列表
 */
fun interpolate(points: Array<PointF2>): ArrayList<PointF2>? {
    // Samples each integer x in [floor(x_i), floor(x_i+1)), so the final control point is appended
    // only when exactly 255 samples exist, as with points at x 0 and 255.
    val derivatives = computeSecondDerivatives(points)
    val n = derivatives!!.size
    if (n < 1) {
        return null
    }
    val d = DoubleArray(n)

    for (i in 0..n - 1) {
        d[i] = derivatives[i]
    }

    val output = ArrayList<PointF2>(n + 1)
    for (i in 0..n - 1 - 1) {
        val point = points[i]
        val next = points[(i + 1)]

        var x = point.x.toInt()
        val end_nx = next.x.toInt()
        while (x < end_nx) {
            // With zero second derivatives this is a straight line: (0,0)–(100,200) at x 25 gives
            // z 0.25 and y 50.
            val z =
                (x - point.x).toDouble() / (next.x - point.x) // normalize to [0,1] from [point.x, next.x]
            val omz = 1 - z // 1 - z
            val y =
                (omz * point.y + z * next.y + (next.x - point.x).toDouble() * (next.x - point.x) / 6 * ((omz * omz * omz - omz) * d[i] + (z * z * z - z) * d[(i + 1)]))

            // Clamping to 0..255 and rounding keeps spline overshoot within 8-bit levels.
            var clamped = if (y > 255) 255.0 else y
            clamped = if (clamped < 0) 0.0 else clamped
            output.add(PointF2(x.toFloat(), Math.round(clamped).toFloat()))
            x++
        }
    }
    if (output.size == 255) {
        output.add(points[points.size - 1])
    }
    return output
}

/**
 * Solves the tridiagonal system for the spline's second derivatives.
 * Each coefficient row holds 0-l, 1-d, 2-u.
 */
private fun computeSecondDerivatives(points: Array<PointF2>): ArrayList<Double>? {
    // Interior rows divide by neighbouring x gaps, so x values must be distinct.
    val k = points.size
    if (k <= 1) {
        return null
    }

    val coefs = Array<DoubleArray>(k) { DoubleArray(3) }

    val rs = DoubleArray(k)

    // Fill in the coefficients and intercepts of the tridiagonal matrix equation


    // first row
    coefs[0][1] = 1.0
    coefs[0][0] = 0.0
    coefs[0][2] = 0.0

    for (i in 1..k - 1 - 1) {
        val pi = points[(i - 1)]
        val c = points[i]
        val n = points[(i + 1)]

        val coef = coefs[i]
        coef[0] = ((c.x - pi.x).toDouble()) / 6 // l
        coef[1] = ((n.x - pi.x).toDouble()) / 3 // d
        coef[2] = ((n.x - c.x).toDouble()) / 6 // u


        rs[i] = ((n.y - c.y).toDouble()) / (n.x - c.x) - ((c.y - pi.y).toDouble()) / (c.x - pi.x)
    }
    // Identity boundary rows with zero right side force zero end curvature, a natural spline.
    rs[0] = 0.0
    rs[k - 1] = 0.0

    // last row
    coefs[k - 1][1] = 1.0
    coefs[k - 1][0] = 0.0
    coefs[k - 1][2] = 0.0

    // forward elimination step
    for (i in 1..k - 1) {
        // Forward elimination clears each sub-diagonal entry using the row above.
        val coef = coefs[i]
        val base = coef[0] / coefs[i - 1][1] // l[i] / d[i-1]
        coef[1] -= base * coefs[i - 1][2] // d[i] - base * u[i-1]
        coef[0] = 0.0
        rs[i] -= base * rs[i - 1]
    }

    // back-substitution step
    for (i in k - 1 - 1 downTo 0) {
        // Back substitution clears the super-diagonal; l is already zero, so the diagonal stays
        // unchanged.
        val coef = coefs[i]
        val base = coef[2] / coefs[i + 1][1] // u[i] / d[i+1]
        coef[1] -= base * coefs[i + 1][0] // d[i] - base * l[i+1]
        coef[2] = 0.0
        rs[i] -= base * rs[i + 1]
    }
    // Rows are now diagonal, so each second derivative is right side over diagonal.
    val r = ArrayList<Double>(k)
    for (i in 0..k - 1) {
        r.add(rs[i] / coefs[i][1])
    }
    return r
}
