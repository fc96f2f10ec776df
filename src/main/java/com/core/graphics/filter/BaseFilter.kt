/*
 * Draws a texture into a canvas through a shader effect, after applying a matrix built from the
 * texture's orientation. That matrix is built on first use and cached in lookupTable. Every
 * assignment to textureOrientation clears the cache, so the next draw rebuilds it. Inside
 * canvas.render, draw sets the texture id, the texture transform and any size-dependent uniforms
 * on the effect, then passes the effect to one TextureCache shared by all instances. Subclasses
 * override onSizeChanged to set uniforms that depend on the canvas size.
 */
package com.core.graphics.filter

import kotlin.properties.Delegates
import quanodor.Canvas2
import quanodor.CacheSize
import quanodor.EffectHolder
import quanodor.EffectParams
import quanodor.ExifOrientation
import quanodor.Matrix2D
import quanodor.OrientationMatrices
import quanodor.TextureCache

open class BaseFilter(
    shader: EffectParams,
    textureOrientation: ExifOrientation = ExifOrientation.UP
) : Filter2, EffectHolder {

    override var effect: EffectParams = shader
    var textureOrientation: ExifOrientation by Delegates.observable(initialValue = ExifOrientation.UP) { _, _, _ ->
        lookupTable = null
    }

    init {
        this.effect = shader
        this.textureOrientation = textureOrientation
    }

    private var lookupTable: Matrix2D? = null
        set(value) {
            field = value
        }

    /* Lazily creates the texture transform matrix for the current orientation.*/
    fun getOrCreateLookupTable(): Matrix2D =
        if (lookupTable != null) {
            lookupTable!!
        } else {
            val matrix = OrientationMatrices.createLookupTable(textureOrientation, flipVertical = false)
            lookupTable = matrix
            matrix
        }

    /**
     * Draw with specified [textureId] into canvas.
     */
    override fun draw(textureId: Int, canvas: Canvas2, setClipRect: Boolean) {
        // onSizeChanged runs on every draw, not only when the size changes. All three setup steps
        // come before defaultCache.draw, so the effect is fully configured before it is drawn.
        canvas.render(setClipRect) {

            // Pass the texture to fragment shader.
            effect.setTextureId(textureId)

            // Prepare lookup table matrix for texture coordinates.
            effect.setTextureTransform(getOrCreateLookupTable())

            // Initialize shader parameters.
            onSizeChanged(canvas.width, canvas.height)

            // Call draw immediately.
            defaultCache.draw(effect)
        }
    }

    open fun onSizeChanged(width: Int, height: Int) = Unit

    companion object {
        val defaultCache = TextureCache(CacheSize(1, 1))
    }
}
