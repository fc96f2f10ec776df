/*
 * Builds a GPU white-balance effect: the base ShaderEffect gets a vertex shader, a fragment shader
 * and a map giving the temperature and tint uniforms a starting value of 0. The fragment stage
 * shifts each pixel in YIQ space by tint, converts it back, and mixes it towards a warm overlay by
 * temperature.
 */
package com.core.graphics.filter

import quanodor.ShaderEffect

/**
 * White balance of WhiteBalanceFilter: tint moves the colour along the YIQ Q axis, temperature blends towards a warm overlay.
 */
class WhiteBalanceParams : ShaderEffect(
    VERTEX_SHADER, FRAGMENT_SHADER, mapOf("temperature" to 0f, "tint" to 0f)
) {

    companion object Companion {

        /**
         * Both matrices act on 3-vectors: the position gets w fixed at 1. The texture coordinate
         * gets a third component of 1, so its matrix can translate as well as scale.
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
         * The third YIQ component (Q) moves by tint × 0.05226 and is clamped to ±0.5226, so tint 1
         * adds 0.05226. Each channel is then overlay-blended with warmFilter: r 0.25 gives
         * 2×0.25×0.93 = 0.465. Blue, whose filter value is 0, becomes 0 below 0.5 and 2b−1 at or
         * above it. Temperature 0 keeps rgb, 1 takes the full blend, and alpha stays the source's.
         */
        private const val FRAGMENT_SHADER = """
        varying highp vec2 textureCoordinate;

        uniform sampler2D inputImageTexture;
        uniform lowp float temperature;
        uniform lowp float tint;

        const lowp vec3 warmFilter = vec3(0.93, 0.54, 0.0);
        const mediump mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);
        const mediump mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);

        void main()
        {
            lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);
            mediump vec3 yiq = RGBtoYIQ * source.rgb;
            yiq.b = clamp(yiq.b + tint * 0.5226 * 0.1, -0.5226, 0.5226);
            lowp vec3 rgb = YIQtoRGB * yiq;
            lowp vec3 processed = vec3(
                    (rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))),
                    (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))),
                    (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));
            gl_FragColor = vec4(mix(rgb, processed, temperature), source.a);
        }
        """
    }
}
