/*
 * Shader effect that darkens pixels by their distance from the texture center and keeps alpha. The
 * fragment stage maps texture coordinates to a distance that is 0 at the center and 1 at the
 * corners. It then blends toward black by a ratio that is 0 up to innerRadius and rises linearly
 * to 1 at the corners. alpha scales that ratio. innerRadius starts at 0.7 and alpha at 0.5.
 */
package com.core.graphics.filter

import quanodor.ShaderEffect

class VignetteShader() : ShaderEffect(
    VERTEX_SHADER, FRAGMENT_SHADER, mapOf("innerRadius" to 0.7f, "alpha" to 0.5f)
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
         * Example: at (1, 0.5), p = (0.707, 0) and the length is 0.707. With innerRadius 0.4, the
         * ratio is 0.307 / 0.6 ≈ 0.51. With alpha 0.5, the color moves about 26% of the way toward
         * black.
         */
        private const val FRAGMENT_SHADER = """
        varying highp vec2 textureCoordinate;

        uniform sampler2D inputImageTexture;
        uniform lowp float innerRadius;
        uniform lowp float alpha;

        const mediump mat3 toUnit = mat3(1.414213562373095, 0, 0, 0, 1.414213562373095, 0, -0.7071067811865475, -0.7071067811865475, 0);

        void main()
        {
            lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
            mediump vec2 p = (toUnit * vec3(textureCoordinate.xy, 1)).xy;
            mediump float length = sqrt(p.x * p.x + p.y * p.y);
            mediump float ratio = 0.0;
            if (length > innerRadius) { // innerRadius can not equal to 1
                ratio = (length - innerRadius) / (1.0 - innerRadius);
            }
            lowp vec4 textureColor2 = vec4(0, 0, 0, ratio);
            gl_FragColor = vec4(mix(textureColor.rgb, textureColor2.rgb, textureColor2.a * alpha), textureColor.a);
        }
        """
    }
}
