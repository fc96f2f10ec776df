/*
 * Defines the GLSL pair for a saturation effect with one uniform, saturation, which starts at 1
 * and so leaves the image unchanged.
 */
package com.core.graphics.filter

import quanodor.ShaderEffect

/**
 * Saturation of SaturationFilter: mixes each pixel with its luminance (0 grey, 1 as it is).
 */
class SaturationShader : ShaderEffect(
    VERTEX_SHADER, FRAGMENT_SHADER, mapOf("saturation" to 1f)
) {

    companion object Companion {

        /**
         * Maps position and texture coordinates through the two affine mat3 uniforms, using the
         * third component as the homogeneous 1.
         */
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
         * Blends from the luminance towards the colour. With saturation 0.5, pure red (1,0,0),
         * whose luminance is 0.2125, becomes about (0.606, 0.106, 0.106). Values above 1 push the
         * colour away from grey, and alpha passes through.
         */
        private const val FRAGMENT_SHADER = """
        varying highp vec2 textureCoordinate;

        uniform sampler2D inputImageTexture;
        uniform lowp float saturation;

        const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);

        void main()
        {
            lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
            lowp float luminance = dot(textureColor.rgb, luminanceWeighting);
            gl_FragColor = vec4(mix(vec3(luminance), textureColor.rgb, saturation), textureColor.w);
        }
        """
    }
}
