/*
 * An axis-aligned rectangle held as origin plus size, with helpers to sample points by fraction,
 * fit one rect into another and map a rect through a Matrix2D. computeFitMatrix chooses a uniform
 * or per-axis scale from the config's scale type. It then takes matching anchor points on the
 * scaled source and on the container and solves for the translation that makes them meet.
 */
package quanodor

data class Rect3(val origin: PointF2, val size: Size2) {

    constructor(x: Float, y: Float, width: Float, height: Float)
            : this(PointF2(x, y), Size2(width, height))

    val width get() = size.width

    val height get() = size.height

    val maxPoint get() = PointF2(origin.x + size.width, origin.y + size.height)


    /**
     * Fractions from 0 to 1 run from origin to maxPoint, so (0.5, 0.5) is the centre; values
     * outside that range extrapolate.
     */
    fun pointAt(xFactor: Float, yFactor: Float): PointF2 {
        val base = this.origin
        return PointF2(
                x = base.x + this.size.width * xFactor,
                y = base.y + this.size.height * yFactor
        )
    }

    // Scales this rect towards rect as the config asks, then aligns both at the configured anchor point.
    fun computeFitMatrix(rect: Rect3, config: FitConfig): Matrix2D {
        // Source and container sizes are divided below, so a zero size makes the ratios and
        // factors infinite or NaN.
        val srcX = this.origin.x
        val srcY = this.origin.y
        val srcW = this.size.width
        val srcH = this.size.height

        val containerW = rect.size.width
        val containerH = rect.size.height

        var sx = 1.0f
        var sy = 1.0f

        when (config.scaleType) {
            ScaleType.none -> {
                sx = 1.0f
                sy = 1.0f
            }
            ScaleType.aspectFillInside,
            ScaleType.aspectFillOutside,
            ScaleType.aspectFillWidth,
            ScaleType.aspectFillHeight -> {

                // aspectFillInside fits by width when the source is relatively wider than the
                // container, so it lies inside. aspectFillOutside fits by width when the source is
                // relatively taller, so it covers the container. aspectFillWidth reaches else and
                // always fits by width.
                val scaleWidth = when (config.scaleType) {
                    ScaleType.aspectFillInside -> {
                        val containerRatio = containerW / containerH
                        val cellularRatio = srcW / srcH
                        cellularRatio > containerRatio
                    }
                    ScaleType.aspectFillOutside -> {
                        val containerRatio = containerW / containerH
                        val cellularRatio = srcW / srcH
                        cellularRatio < containerRatio
                    }
                    ScaleType.aspectFillHeight -> {
                        false
                    }
                    else -> {
                        true
                    }
                }
                // One factor for both axes keeps the aspect ratio; for example, 100x50 into
                // 200x200 under aspectFillInside gives 2, producing 200x100.
                if (scaleWidth) {
                    val factor = containerW / srcW
                    sx = factor
                    sy = factor
                } else {
                    val factor = containerH / srcH
                    sx = factor
                    sy = factor
                }
            }
            else -> {
                // Remaining scale types stretch each axis to the container independently, which
                // can change the aspect ratio.
                sx = containerW / srcW
                sy = containerH / srcH
            }
        }

        // scaledRect's origin is (sx - 1) * srcX, the scaled origin less srcX; the extra - srcX in
        // dx offsets this so the anchors meet exactly.
        val tx = sx * srcX - srcX
        val ty = sy * srcY - srcY

        val scaledRect = Rect3(tx, ty, srcW * sx, srcH * sy)

        // The same alignment pair picks the anchor on both rects; for example, right with bottom
        // uses each rect's maxPoint.
        val cellularPivot = when (config.horizontalAlignment) {
            HorizontalAlignment.left -> {
                when (config.verticalAlignment) {
                    VerticalAlignment.top -> scaledRect.pointAt(0.0f, 0.0f)
                    VerticalAlignment.center -> scaledRect.pointAt(0.0f, 0.5f)
                    VerticalAlignment.bottom -> scaledRect.pointAt(0.0f, 1.0f)
                }
            }
            HorizontalAlignment.center -> {
                when (config.verticalAlignment) {
                    VerticalAlignment.top -> scaledRect.pointAt(0.5f, 0.0f)
                    VerticalAlignment.center -> scaledRect.pointAt(0.5f, 0.5f)
                    VerticalAlignment.bottom -> scaledRect.pointAt(0.5f, 1.0f)
                }
            }
            HorizontalAlignment.right -> {
                when (config.verticalAlignment) {
                    VerticalAlignment.top -> scaledRect.pointAt(1.0f, 0.0f)
                    VerticalAlignment.center -> scaledRect.pointAt(1.0f, 0.5f)
                    VerticalAlignment.bottom -> scaledRect.pointAt(1.0f, 1.0f)
                }
            }
        }

        val containerPivot = when (config.horizontalAlignment) {
            HorizontalAlignment.left -> {
                when (config.verticalAlignment) {
                    VerticalAlignment.top -> rect.pointAt(0.0f, 0.0f)
                    VerticalAlignment.center -> rect.pointAt(0.0f, 0.5f)
                    VerticalAlignment.bottom -> rect.pointAt(0.0f, 1.0f)
                }
            }
            HorizontalAlignment.center -> {
                when (config.verticalAlignment) {
                    VerticalAlignment.top -> rect.pointAt(0.5f, 0.0f)
                    VerticalAlignment.center -> rect.pointAt(0.5f, 0.5f)
                    VerticalAlignment.bottom -> rect.pointAt(0.5f, 1.0f)
                }
            }
            HorizontalAlignment.right -> {
                when (config.verticalAlignment) {
                    VerticalAlignment.top -> rect.pointAt(1.0f, 0.0f)
                    VerticalAlignment.center -> rect.pointAt(1.0f, 0.5f)
                    VerticalAlignment.bottom -> rect.pointAt(1.0f, 1.0f)
                }
            }
        }

        // Source (10,0,100,50) into container (0,0,200,200), aspectFillInside, center/center: sx =
        // sy = 2, anchors (110,50) and (100,100), dx = -20, dy = 50, placing the source at (0,50)
        // to (200,150).
        val dx = containerPivot.x - cellularPivot.x - srcX
        val dy = containerPivot.y - cellularPivot.y - srcY
        return Matrix2D(
                a = sx,
                d = sy,
                x = dx,
                y = dy
        )
    }

    /**
     * Maps origin and maxPoint, then re-sorts them through fromCorners, so a flip or negative
     * scale still yields non-negative width and height.
     */
    fun transform(matrix: Matrix2D): Rect3 {
        val tL = this.origin.transform(matrix)
        val bR = this.maxPoint.transform(matrix)
        return fromCorners(tL, bR)
    }

    override fun toString(): String {
        return "x: ${origin.x}, y: ${origin.y}, w: ${size.width}, h: ${size.height}"
    }

    companion object {
        private val ZERO = Rect3(0f, 0f, 0f, 0f)

        /**
         * Sorts each axis separately; equal coordinates take the else branch and give zero size on
         * that axis.
         */
        fun fromCorners(point1: PointF2, point2: PointF2): Rect3 {
            var minX = 0f
            var maxX = 0f
            if (point1.x < point2.x) {
                minX = point1.x
                maxX = point2.x
            } else {
                minX = point2.x
                maxX = point1.x
            }

            var minY = 0f
            var maxY = 0f
            if (point1.y < point2.y) {
                minY = point1.y
                maxY = point2.y
            } else {
                minY = point2.y
                maxY = point1.y
            }

            return Rect3(minX, minY, maxX - minX, maxY - minY)
        }
    }
}
