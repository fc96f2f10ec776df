// STAND-IN (stubs/render): the small OpenGL drawing kit the adjust filters (com.core.graphics.filter)
// are written against. There is no GL context here: programs are not compiled, textures are not
// uploaded and draws draw nothing; the parameters the filters set are kept so they can be read.
package quanodor

import android.graphics.Bitmap

/** A shader pair and its float uniforms, by name. */
open class EffectParams(
    val vertexShader: String,
    val fragmentShader: String,
    params: Map<String, Float>
) {
    val attributes = HashMap<String, Float>(params)
    val program = GlProgram()
    var textureId = 0
        private set
    var textureTransform: Matrix2D = Matrix2D.IDENTITY
        private set

    fun setTextureId(id: Int) {
        textureId = id
    }

    fun setTextureTransform(matrix: Matrix2D) {
        textureTransform = matrix
    }

    open fun getExtraTextureLocation(): Int? = null

    open fun getExtraTexture(): GlTexture? = null
}

open class ShaderEffect(vertexShader: String, fragmentShader: String, params: Map<String, Float>) :
    EffectParams(vertexShader, fragmentShader, params)

/** A linked program; without GL no uniform is found (-1). */
class GlProgram {
    fun getUniformLocation(name: String): Int = -1
}

/** A texture made from a bitmap (kept, not uploaded). */
class GlTexture(val bitmap: Bitmap) {
    var released = false
        private set

    fun release() {
        released = true
    }
}

interface EffectHolder {
    var effect: EffectParams
}

/** Sets a float uniform of the holder's effect. */
fun EffectHolder.setAttribute(value: Float, name: String) {
    effect.attributes[name] = value
}

/** The surface a filter draws into. */
class Canvas2(val width: Int, val height: Int) {
    fun render(setClipRect: Boolean, block: () -> Unit) {
        block()
    }
}

class CacheSize(val width: Int, val height: Int)

/** Draws an effect through cached frame buffers; nothing to draw into without GL. */
class TextureCache(val size: CacheSize) {
    fun draw(effect: EffectParams) = Unit
}

object OrientationMatrices {
    /** Texture coordinates are used as they are (the picture is uploaded upright). */
    @JvmStatic
    fun createLookupTable(orientation: ExifOrientation, flipVertical: Boolean): Matrix2D = Matrix2D.IDENTITY
}
