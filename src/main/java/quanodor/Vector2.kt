package quanodor

/**
 * 2D vector.
 *
 * <p>2D vector</p>
 *
 */
class Vector2(var x: Float = 0f, var y: Float = 0f) {

    operator fun plus(p: Vector2): Vector2 {
        return Vector2(x + p.x, y + p.y)
    }

    fun scale(s: Float): Vector2 {
        return Vector2(
            x * s,
            y * s
        )
    }

    override fun toString(): String {
        return "($x,$y)"
    }

    // Maps normalized device coordinates to pixel coordinates.
    fun toPixel(width: Float, height: Float): Vector2 {
        // Y is flipped. On a 200x100 image, NDC (0,0) gives pixel (100,50) and (1,1) gives
        // (200,0).
        return Vector2(
            x = (0.5f + x * 0.5f) * width,
            y = (0.5f - y * 0.5f) * height
        )
    }

    // Maps pixel coordinates back to normalized device coordinates.
    fun toNdc(width: Float, height: Float): Vector2 {
        // Inverse of toPixel. A width or height of 0 yields infinite or NaN coordinates.
        return Vector2(
            x = (x / width - 0.5f) * 2.0f,
            y = -(y / height - 0.5f) * 2.0f
        )
    }
}
