/*
 * Defines the GLSL pair for a sharpening effect. The fragment shader samples the pixel and its
 * four neighbours, then adds the difference from them back, scaled by sharpness. All its uniforms
 * start at 0. With the offsets at 0 every sample is the pixel itself, so the output equals the
 * input until they are set.
 */
package com.core.graphics.filter

import quanodor.ShaderEffect

/**
 * Sharpening of SharpnessFilter: the pixel against its four neighbours, one texel away (set from the canvas size).
 */
class SharpnessShader : ShaderEffect(
    VERTEX_SHADER, FRAGMENT_SHADER, mapOf("sharpness" to 0f, "imageWidthFactor" to 0f, "imageHeightFactor" to 0f)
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
         * The weights are 1+4s on the centre and -s on each neighbour, which sum to 1, so flat
         * areas keep their colour. With sharpness 1, a centre of 0.5 and neighbours of 0.3, the
         * result is 2.5 - 1.2 = 1.3, which a normalised colour target clamps to 1. An image 1080
         * pixels wide needs imageWidthFactor 1/1080 to reach the next texel.
         */
        private const val FRAGMENT_SHADER = """
        varying highp vec2 textureCoordinate;

        uniform sampler2D inputImageTexture;
        uniform highp float imageWidthFactor;
        uniform highp float imageHeightFactor;
        uniform lowp float sharpness;

        void main()
        {
            highp vec2 dx = vec2(imageWidthFactor, 0.0);
            highp vec2 dy = vec2(0.0, imageHeightFactor);
            lowp vec4 center = texture2D(inputImageTexture, textureCoordinate);
            lowp vec3 around = texture2D(inputImageTexture, textureCoordinate - dx).rgb
                    + texture2D(inputImageTexture, textureCoordinate + dx).rgb
                    + texture2D(inputImageTexture, textureCoordinate - dy).rgb
                    + texture2D(inputImageTexture, textureCoordinate + dy).rgb;
            gl_FragColor = vec4(center.rgb * (1.0 + 4.0 * sharpness) - around * sharpness, center.w);
        }
        """
    }
}
