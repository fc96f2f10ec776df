/*
 * Shader effect that stretches or squeezes colors around mid-grey. The vertex stage applies the
 * position and texture affine transforms. The fragment stage computes (c − 0.5) × filter_contrast
 * + 0.5 for each RGB channel and keeps alpha. The starting map sets filter_contrast to 1, which
 * leaves colors unchanged.
 */
package com.core.graphics.filter

import quanodor.ShaderEffect

class ContrastShader() : ShaderEffect(
    VERTEX_SHADER, FRAGMENT_SHADER, mapOf("filter_contrast" to 1f)
) {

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
         * Example: with filter_contrast 1.2, a channel of 0.75 becomes 0.25 × 1.2 + 0.5 = 0.8, and
         * a channel of 0.25 becomes 0.2.
         */
        private const val FRAGMENT_SHADER = """
        varying highp vec2 textureCoordinate;

        uniform sampler2D inputImageTexture;
        uniform lowp float filter_contrast;

        void main()
        {
            lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
            gl_FragColor = vec4(((textureColor.rgb - vec3(0.5)) * filter_contrast + vec3(0.5)), textureColor.w);
        }
        """
    }
}
