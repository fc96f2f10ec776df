/*
 * Shader effect that adds one constant to every RGB channel and keeps alpha. The vertex stage
 * applies the position and texture affine transforms. The fragment stage reads the texel and adds
 * the hightlights uniform, which the starting map sets to 1.
 */
package com.core.graphics.filter

import quanodor.ShaderEffect

class HighlightsShader : ShaderEffect(
    VERTEX_SHADER, FRAGMENT_SHADER, mapOf("hightlights" to 1f)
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
         * Example: hightlights 0.1 turns a channel of 0.5 into 0.6. A negative value darkens, so
         * −0.1 turns 0.5 into 0.4.
         */
        private const val FRAGMENT_SHADER = """
        varying highp vec2 textureCoordinate;

        uniform sampler2D inputImageTexture;
        uniform lowp float hightlights;

        void main()
        {
            lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
            gl_FragColor = vec4((textureColor.rgb + vec3(hightlights)), textureColor.w);
        }
        """
    }
}
