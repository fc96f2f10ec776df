package quanodor

import android.graphics.Bitmap

class PhotoLayer {
    var layer: FilterPipeline? = null
        private set

    private lateinit var bitmap: Bitmap
    private var cachedContents: GlTexture? = null

    lateinit var baseMatrix: Matrix2D
        private set
    private var cachedTransform: Matrix2D? = null
    private var cachedTextureMatrix: Matrix2D? = null
    var alpha = 0f
        private set
    var enabled = false
        private set
    lateinit var blendMode: BlendMode
        private set

    /**
     * Gets the cached texture holder for this layer.
     * If no texture is cached, creates one from the current bitmap.
     */
    val textureHolder: GlTexture
        get() {
            if (cachedContents == null) {
                cachedContents = GlTexture(bitmap)
            }
            return cachedContents!!
        }

    /**
     * Gets the OpenGL texture ID for this layer.
     */
    val textureId: Int
        get() = textureHolder.textureId

    /**
     * Gets the transform matrix for this layer.
     * Combines the size, base and projection matrices; identity without a pipeline.
     */
    val transform: Matrix2D
        get() {
            synchronized(this) {
                val currentLayer = layer ?: return Matrix2D.IDENTITY

                if (cachedTransform == null) {
                    cachedTransform = (sizeMatrix.multiply(baseMatrix))
                        .multiply(currentLayer.projectionMatrix)
                }

                return cachedTransform!!
            }
        }

    /**
     * Calculates the texture coordinate matrix.
     * This defines how to map texture coordinates for this layer.
     */
    val textureMatrix: Matrix2D
        get() {
            if (cachedTextureMatrix == null) {
                cachedTextureMatrix = BufferFactory.createTextureMatrix(
                    textureHolder.info.textureCoordinates(),
                    flipYInTextureBuffer = true
                )
            }
            return cachedTextureMatrix!!
        }

    fun invalidateTransform() {
        cachedTransform = null
    }

    /**
     * Gets the size matrix for this layer, built from the texture's size.
     */
    private var cachedSizeMatrix: Matrix2D? = null
    val sizeMatrix: Matrix2D
        get() {
            if (cachedSizeMatrix == null) {
                val size = textureHolder.size
                cachedSizeMatrix = BufferFactory.createSizeMatrix(size = size)
            }
            return cachedSizeMatrix!!
        }

    /**
     * Draws this layer to the provided canvas.
     * Does nothing while no pipeline is set.
     */
    fun draw(canvas: Canvas2, bindFbo: Boolean) {
        if (layer == null) return
        canvas.use(bindFbo) {
            applyToLayer(layer!!)
        }
    }

    private fun applyToLayer(l: FilterPipeline) {
        if (blendMode === BlendMode.ALPHA) {
            l.drawer.shader().setAlpha(alpha)
        } else {
            l.drawer.shader().setAlpha(1f)
        }
        l.drawer.shader().setTextureMatrix(textureMatrix)
        l.drawer.shader().setTransform(transform)
        l.drawer.bindTexture(textureId)
    }
}
