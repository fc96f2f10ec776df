/*
 * Shader effect that remaps each RGB channel through a 256×1 curve texture and keeps alpha.
 * setToneCurve stores a bitmap and swaps in a new GL texture, releasing the old one.
 * getExtraTextureLocation and getExtraTexture hand the toneCurveTexture uniform location and that
 * texture to the effect as an extra texture. The map of starting uniforms is empty.
 */
package com.core.graphics.filter

import android.graphics.Bitmap
import quanodor.GlTexture
import quanodor.ShaderEffect

class ToneCurveShader : ShaderEffect(
    VERTEX_SHADER, FRAGMENT_SHADER, HashMap()
){

    companion object Companion {
        private const val VERTEX_SHADER = """
                attribute vec4 a_Position;
                attribute mediump vec2 a_TexCoord;

                varying mediump vec2 textureCoordinate;

                uniform mediump mat3 u_PositionAffineTransform;
                uniform mediump mat3 u_TextureAffineTransform;

                void main()
                {
                    gl_Position = vec4((u_PositionAffineTransform * a_Position.xyz), 1);
                    textureCoordinate = (u_TextureAffineTransform * vec3(a_TexCoord.xy, 1)).xy;
                }
                """

        /**
         * Example: a red of 0.5 samples the curve at x = 0.5, and the red of that texel becomes
         * the output red.
         */
        private const val FRAGMENT_SHADER = """
         varying highp vec2 textureCoordinate;
         uniform sampler2D inputImageTexture;
         uniform sampler2D toneCurveTexture;

         void main()
         {
             lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
             lowp float redCurveValue = texture2D(toneCurveTexture, vec2(textureColor.r, 0.0)).r;
             lowp float greenCurveValue = texture2D(toneCurveTexture, vec2(textureColor.g, 0.0)).g;
             lowp float blueCurveValue = texture2D(toneCurveTexture, vec2(textureColor.b, 0.0)).b;

             gl_FragColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, textureColor.a);
         }
         """
    }

    private var toneCurveBitmap: Bitmap? = null

    /**
     * −1 is treated as no location: getExtraTextureLocation turns it into null.
     */
    private var toneCurveTextureLocation = -1
    private var toneCurveTexture: GlTexture? = null

    init{
        toneCurveTextureLocation = program.getUniformLocation("toneCurveTexture")
    }

    /**
     * A null bitmap is ignored, and any current texture stays in place.
     */
    fun setToneCurve(bitmap: Bitmap?) {
        if(bitmap != null){
            toneCurveBitmap = bitmap
            toneCurveTexture?.release()
            toneCurveTexture = GlTexture(bitmap)
        }
    }

    /**
     * Creates a texture from the stored bitmap only when none exists. If no bitmap was ever set,
     * it returns null.
     */
    fun getToneCurveTexture(): GlTexture? {
        if(toneCurveTexture == null){
            toneCurveBitmap?.also {
                toneCurveTexture = GlTexture(it)
            }
        }
        return toneCurveTexture
    }

    override fun getExtraTextureLocation(): Int? {
        return if (toneCurveTextureLocation == -1) null else toneCurveTextureLocation
    }

    override fun getExtraTexture(): GlTexture? {
        return getToneCurveTexture()
    }
}
