/*
 * Each draw sets width, height and alpha on the blend-mode paint, then draws the quad within
 * canvas.use.
 */
package quanodor

class BlendLayer2(blendMode: BlendMode) {
    val paint = Paint2(blendMode)
    val quad = QuadBuffers()

    fun draw(width: Int, height: Int, alpha: Float, canvas: Canvas2, bindFbo: Boolean) {
        paint.setWidth(width)
        paint.setHeight(height)
        paint.setAlpha(alpha)
        canvas.use(bindFbo) {
            quad.draw(paint)
        }
    }
}
